package com.bravato.apt.model

/** A folder that holds videos, with how many it holds. */
class Folder(var name: String?, var path: String?, var videoCount: Int)

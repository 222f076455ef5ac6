package com.bravato.apt.fragment

import androidx.fragment.app.Fragment
import com.bravato.apt.R

/** The TV section that lists the device's videos: its layout hosts a VideoFragment. */
class MainTvFragment : Fragment(R.layout.fragment_main_tv)

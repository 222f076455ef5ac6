// TEMP placeholder for PlayerActivity (issue 6) while it is left out of the build: the home screens
// start it; their tests check the started intent only. Dropped when the real one compiles.
package com.bravato.apt;

import androidx.appcompat.app.AppCompatActivity;

public class PlayerActivity extends AppCompatActivity {
}

/*
 * Launch trampoline: on creation it immediately starts MainActivity and finishes itself, so it
 * does not stay on the back stack.
 */
package ru.dorrovel.gasser.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.dorrovel.gasser.ui.activity.MainActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}

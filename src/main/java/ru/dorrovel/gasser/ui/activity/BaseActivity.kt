/*
 * Base activity that sets the subclass's LayoutOwner layout as content right after the framework's
 * onCreate, so views exist when subclass setup runs.
 */
package ru.dorrovel.gasser.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.dorrovel.gasser.ui.LayoutOwner

abstract class BaseActivity : AppCompatActivity(), LayoutOwner {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
    }
}

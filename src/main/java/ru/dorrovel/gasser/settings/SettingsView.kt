/*
 * Marker contract for the settings screen's view, adding no members to BaseView.
 */
package ru.dorrovel.gasser.settings

import ru.dorrovel.gasser.mvp.BaseView

interface SettingsView : BaseView {
}

/*
 * Dagger component scoped to NoteScope that adds NoteModule's bindings to those exported by
 * MainComponent in order to inject a NoteActivity.
 */
package ru.dorrovel.gasser.di

import dagger.Component
import ru.dorrovel.gasser.di.module.NoteModule
import ru.dorrovel.gasser.di.scope.NoteScope
import ru.dorrovel.gasser.note.NoteActivity

@NoteScope
@Component(modules = [NoteModule::class], dependencies = [MainComponent::class])
interface NoteComponent {

  fun inject(activity: NoteActivity)
}

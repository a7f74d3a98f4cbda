/*
 * Builds a note-level graph on top of MainComponent. The Builder takes a NoteModule and a
 * MainComponent. NoteComponentImpl wires the note id, the view and the main component's repository
 * into a cached NotePresenter. Values owned by the main graph are read through MainComponent's
 * getters at injection time and checked for null, so this component relies only on that interface.
 * inject(NoteActivity) then hands the activity those values and the presenter.
 */
package ru.dorrovel.gasser.di;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dorrovel.gasser.data.source.NotesRepository;
import ru.dorrovel.gasser.di.module.NoteModule;
import ru.dorrovel.gasser.di.module.NoteModule_ProvideNoteId$app_releaseFactory;
import ru.dorrovel.gasser.di.module.NoteModule_ProvideView$app_releaseFactory;
import ru.dorrovel.gasser.note.NoteActivity;
import ru.dorrovel.gasser.note.NoteActivity_MembersInjector;
import ru.dorrovel.gasser.note.NoteContract;
import ru.dorrovel.gasser.note.NotePresenter;
import ru.dorrovel.gasser.note.NotePresenter_Factory;

public final class DaggerNoteComponent {
    private DaggerNoteComponent() {
    }

    public static Builder builder() {
        return new Builder();
    }

    private static final class NoteComponentImpl implements NoteComponent {

        /**
         * Source of the context, preferences, power and audio managers and the repository; those
         * values are fetched on each injection rather than stored here.
         */
        private final MainComponent mainComponent;

        private final NoteComponentImpl noteComponentImpl = this;

        /**
         * Cached, so every request within one component yields the same note id from NoteModule;
         * the view provider below is cached the same way.
         */
        private Provider<Long> provideNoteId$app_releaseProvider;

        private Provider<NoteContract.NoteView> provideView$app_releaseProvider;

        /**
         * Adapts MainComponent.getNotesRepository to a Provider so the presenter factory can take
         * it. It keeps no cache of its own, but the main component returns its cached repository.
         */
        private Provider<NotesRepository> getNotesRepositoryProvider;

        private Provider<NotePresenter> notePresenterProvider;

        private NoteComponentImpl(
                NoteModule noteModuleParam,
                MainComponent mainComponentParam) {
            this.mainComponent = mainComponentParam;
            initialize(noteModuleParam, mainComponentParam);
        }

        private void initialize(final NoteModule noteModuleParam,
                               final MainComponent mainComponentParam) {
            // The id, view and repository providers must be assigned before the presenter factory
            // captures them, or it would hold nulls.
            this.provideNoteId$app_releaseProvider = DoubleCheck.provider(
            NoteModule_ProvideNoteId$app_releaseFactory.create(noteModuleParam));
            this.provideView$app_releaseProvider = DoubleCheck.provider(
            NoteModule_ProvideView$app_releaseFactory.create(noteModuleParam));
            this.getNotesRepositoryProvider = new GetNotesRepositoryProvider(mainComponentParam);
            // Cached, so injecting several activities with the same component gives them one
            // presenter.
            this.notePresenterProvider = DoubleCheck.provider(NotePresenter_Factory.create(provideNoteId$app_releaseProvider, provideView$app_releaseProvider, getNotesRepositoryProvider));
        }

        @Override
        public void inject(NoteActivity noteActivity) {
            injectNoteActivity(noteActivity);
        }

        private NoteActivity injectNoteActivity(NoteActivity instance) {
            // Each value from the main component passes through checkNotNullFromComponent, which
            // throws NullPointerException on null instead of injecting it.
            NoteActivity_MembersInjector.injectMContext(instance, Preconditions.checkNotNullFromComponent(
            mainComponent.getContext()));
            NoteActivity_MembersInjector.injectSharedPreferences(instance, Preconditions.checkNotNullFromComponent(
            mainComponent.getSharedPreferences()));
            // The first get builds the presenter, pulling the note id, the view and the repository
            // at that moment.
            NoteActivity_MembersInjector.injectMPresenter(instance, notePresenterProvider
                    .get());
            NoteActivity_MembersInjector.injectPowerManager(instance, Preconditions.checkNotNullFromComponent(
            mainComponent.getPowerManager()));
            NoteActivity_MembersInjector.injectAudioManager(instance, Preconditions.checkNotNullFromComponent(
            mainComponent.getAudioManager()));
            return instance;
        }

        private static final class GetNotesRepositoryProvider implements Provider<NotesRepository> {
            private final MainComponent mainComponent;

            GetNotesRepositoryProvider(MainComponent mainComponent) {
                this.mainComponent = mainComponent;
            }

            @Override
            public NotesRepository get() {
                // Calls into the main component on each get and fails fast with
                // NullPointerException if it returns null.
                return Preconditions.checkNotNullFromComponent(mainComponent.getNotesRepository());
            }
        }
    }

    /**
     * Both inputs are required and have no defaults. build throws IllegalStateException naming the
     * class of whichever one is missing.
     */
    public static final class Builder {
        private NoteModule noteModule;

        private MainComponent mainComponent;

        private Builder() {
        }

        /**
         * A null argument throws NullPointerException here rather than at build.
         */
        public Builder noteModule(NoteModule noteModuleParam) {
            this.noteModule = Preconditions.checkNotNull(noteModuleParam);
            return this;
        }

        public Builder mainComponent(MainComponent mainComponentParam) {
            this.mainComponent = Preconditions.checkNotNull(mainComponentParam);
            return this;
        }

        public NoteComponent build() {
            Preconditions.checkBuilderRequirement(noteModule, NoteModule.class);
            Preconditions.checkBuilderRequirement(mainComponent, MainComponent.class);
            return new NoteComponentImpl(noteModule, mainComponent);
        }
    }
}

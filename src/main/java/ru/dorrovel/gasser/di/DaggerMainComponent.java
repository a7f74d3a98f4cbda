/*
 * Builds and holds the application-wide object graph. A Builder collects three modules; build
 * fills in defaults and creates MainComponentImpl, whose initialize wires the providers once.
 * Values such as preferences, the audio, power and telephony managers, and the context are fetched
 * from SystemServicesModule on every request. The notes repository, foreground status service,
 * remote config repository, storage service and notes presenter are wrapped in DoubleCheck, so
 * each is created once per component and then shared. The inject methods fill fields of
 * activities, fragments, a presenter and a service by calling the matching members injectors with
 * values from these sources.
 */
package ru.dorrovel.gasser.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.dorrovel.gasser.MainApplication;
import ru.dorrovel.gasser.MainApplication_MembersInjector;
import ru.dorrovel.gasser.data.source.NotesRepository;
import ru.dorrovel.gasser.data.source.NotesRepository_Factory;
import ru.dorrovel.gasser.data.source.RemoteConfigRepository;
import ru.dorrovel.gasser.data.source.RemoteConfigRepository_Factory;
import ru.dorrovel.gasser.di.module.ApplicationModule;
import ru.dorrovel.gasser.di.module.ApplicationModule_ProvideForegroundStatusService$app_releaseFactory;
import ru.dorrovel.gasser.di.module.PresenterModule;
import ru.dorrovel.gasser.di.module.PresenterModule_ProvideNotesPresenter$app_releaseFactory;
import ru.dorrovel.gasser.di.module.SystemServicesModule;
import ru.dorrovel.gasser.di.module.SystemServicesModule_ProvideAudioManager$app_releaseFactory;
import ru.dorrovel.gasser.di.module.SystemServicesModule_ProvideContext$app_releaseFactory;
import ru.dorrovel.gasser.di.module.SystemServicesModule_ProvidePowerManager$app_releaseFactory;
import ru.dorrovel.gasser.di.module.SystemServicesModule_ProvideSharedPreferences$app_releaseFactory;
import ru.dorrovel.gasser.di.module.SystemServicesModule_ProvideTelephonyManager$app_releaseFactory;
import ru.dorrovel.gasser.notes.ArchivedNotesFragment;
import ru.dorrovel.gasser.notes.ArchivedNotesFragment_MembersInjector;
import ru.dorrovel.gasser.notes.FavoriteNotesFragment;
import ru.dorrovel.gasser.notes.FavoriteNotesFragment_MembersInjector;
import ru.dorrovel.gasser.notes.NotesFragment;
import ru.dorrovel.gasser.notes.NotesFragment_MembersInjector;
import ru.dorrovel.gasser.notes.NotesPresenter;
import ru.dorrovel.gasser.notes.NotesPresenter_MembersInjector;
import ru.dorrovel.gasser.notes.RemovedNotesFragment;
import ru.dorrovel.gasser.notes.RemovedNotesFragment_MembersInjector;
import ru.dorrovel.gasser.services.AppForegroundStatusService;
import ru.dorrovel.gasser.services.StorageService;
import ru.dorrovel.gasser.services.StorageService_Factory;
import ru.dorrovel.gasser.services.TextToSpeechService;
import ru.dorrovel.gasser.services.TextToSpeechService_MembersInjector;
import ru.dorrovel.gasser.settings.SettingsFragment;
import ru.dorrovel.gasser.settings.SettingsFragment_MembersInjector;
import ru.dorrovel.gasser.ui.activity.MainActivity;
import ru.dorrovel.gasser.ui.activity.MainActivity_MembersInjector;

public final class DaggerMainComponent {
    private DaggerMainComponent() {
    }

    /**
     * Returns a fresh Builder on each call, so separate builds yield independent graphs with their
     * own cached instances.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Holds the graph for one build. The cached providers live in its fields, so every object
     * injected by the same instance shares those cached objects.
     */
    private static final class MainComponentImpl implements MainComponent {

        /**
         * Kept for the getters and injectors that call module methods directly instead of going
         * through a provider field.
         */
        private final SystemServicesModule systemServicesModule;

        private final MainComponentImpl mainComponentImpl = this;

        /**
         * Not cached: each get calls the module again. In the code shown it only feeds
         * NotesRepository_Factory, while the injectors call the module method directly.
         */
        private Provider<SharedPreferences> provideSharedPreferences$app_releaseProvider;

        /**
         * Cached through DoubleCheck, so getNotesRepository and every injector receive the same
         * repository.
         */
        private Provider<NotesRepository> notesRepositoryProvider;

        private Provider<AppForegroundStatusService> provideForegroundStatusService$app_releaseProvider;

        private Provider<RemoteConfigRepository> remoteConfigRepositoryProvider;

        private Provider<StorageService> storageServiceProvider;

        /**
         * Context provider without caching, used only as an input to the notes presenter factory.
         */
        private Provider<Context> provideContext$app_releaseProvider;

        /**
         * Cached, so NotesFragment, ArchivedNotesFragment and FavoriteNotesFragment all receive
         * the same NotesPresenter from one component.
         */
        private Provider<NotesPresenter> provideNotesPresenter$app_releaseProvider;

        private MainComponentImpl(
                SystemServicesModule systemServicesModuleParam,
                ApplicationModule applicationModuleParam,
                PresenterModule presenterModuleParam) {
            this.systemServicesModule = systemServicesModuleParam;
            // Every provider field is assigned during construction, so getters and inject calls
            // made afterwards never see a null provider.
            initialize(systemServicesModuleParam, applicationModuleParam, presenterModuleParam);
        }

        /**
         * Order matters because each factory captures the provider object passed to create.
         * provideSharedPreferences$app_releaseProvider must be assigned before the repository
         * factory, and provideContext$app_releaseProvider before the presenter factory, or those
         * factories would capture null.
         */
        private void initialize(
                SystemServicesModule systemServicesModuleParam,
        final ApplicationModule applicationModuleParam,
        final PresenterModule presenterModuleParam) {
            this.provideSharedPreferences$app_releaseProvider =
            SystemServicesModule_ProvideSharedPreferences$app_releaseFactory.create(systemServicesModuleParam);
            // DoubleCheck wraps the factory so the first get creates the repository under a lock,
            // and later gets return that same object.
            this.notesRepositoryProvider = DoubleCheck.provider(NotesRepository_Factory.create(provideSharedPreferences$app_releaseProvider));
            this.provideForegroundStatusService$app_releaseProvider = DoubleCheck.provider(
            ApplicationModule_ProvideForegroundStatusService$app_releaseFactory.create(applicationModuleParam));
            // The remote config factory takes no inputs but is still cached, so MainActivity and
            // SettingsFragment share one instance.
            this.remoteConfigRepositoryProvider = DoubleCheck.provider(
            RemoteConfigRepository_Factory.create());
            // Cached so that NotesFragment and FavoriteNotesFragment share one storage service.
            this.storageServiceProvider = DoubleCheck.provider(StorageService_Factory.create());
            this.provideContext$app_releaseProvider =
            SystemServicesModule_ProvideContext$app_releaseFactory.create(systemServicesModuleParam);
            // The presenter is built on first request from PresenterModule and the context
            // provider, and then reused.
            this.provideNotesPresenter$app_releaseProvider = DoubleCheck.provider(
            PresenterModule_ProvideNotesPresenter$app_releaseFactory.create(presenterModuleParam, provideContext$app_releaseProvider));
        }

        @Override
        public Context getContext() {
            // Calls the module on every request instead of caching; the same holds for the
            // preferences, power and audio getters below. DaggerNoteComponent reads all four
            // through these methods.
            return SystemServicesModule_ProvideContext$app_releaseFactory.provideContext$app_release(systemServicesModule);
        }

        @Override
        public SharedPreferences getSharedPreferences() {
            return SystemServicesModule_ProvideSharedPreferences$app_releaseFactory.provideSharedPreferences$app_release(systemServicesModule);
        }

        @Override
        public PowerManager getPowerManager() {
            return SystemServicesModule_ProvidePowerManager$app_releaseFactory.providePowerManager$app_release(systemServicesModule);
        }

        @Override
        public AudioManager getAudioManager() {
            return SystemServicesModule_ProvideAudioManager$app_releaseFactory.provideAudioManager$app_release(systemServicesModule);
        }

        @Override
        public NotesRepository getNotesRepository() {
            // Returns the single cached repository; DaggerNoteComponent reaches the repository
            // through this method as well.
            return notesRepositoryProvider.get();
        }

        /**
         * Each public inject delegates to a private injector that returns the instance; the return
         * value is discarded here.
         */
        @Override
        public void inject(MainApplication mainApplication) {
            injectMainApplication(mainApplication);
    }

        @Override
        public void inject(MainActivity mainActivity) {
            injectMainActivity(mainActivity);
        }

        @Override
        public void inject(NotesFragment notesFragment) {
            injectNotesFragment(notesFragment);
        }

        @Override
        public void inject(ArchivedNotesFragment archivedNotesFragment) {
            injectArchivedNotesFragment(archivedNotesFragment);
        }

        @Override
        public void inject(RemovedNotesFragment removedNotesFragment) {
            injectRemovedNotesFragment(removedNotesFragment);
        }

        @Override
        public void inject(FavoriteNotesFragment favoriteNotesFragment) {
            injectFavoriteNotesFragment(favoriteNotesFragment);
        }

        @Override
        public void inject(SettingsFragment settingsFragment) {
            injectSettingsFragment(settingsFragment);
        }

        @Override
        public void inject(NotesPresenter notesPresenter) {
            injectNotesPresenter(notesPresenter);
        }

        @Override
        public void inject(TextToSpeechService textToSpeechService) {
            injectTextToSpeechService(textToSpeechService);
        }

        private MainApplication injectMainApplication(MainApplication instance) {
            // The first call creates the cached foreground status service; later calls hand out
            // the same one.
            MainApplication_MembersInjector.injectAppForegroundStatusService(instance, provideForegroundStatusService$app_releaseProvider
                    .get());
            return instance;
        }

        /**
         * Fills four fields. The telephony manager is fetched from the module on each injection
         * and is not exposed through any getter, so dependent components cannot reach it.
         */
        private MainActivity injectMainActivity(MainActivity instance) {
            MainActivity_MembersInjector.injectSharedPreferences(instance, SystemServicesModule_ProvideSharedPreferences$app_releaseFactory
                    .provideSharedPreferences$app_release(systemServicesModule));
            MainActivity_MembersInjector.injectNotesRepository(instance, notesRepositoryProvider
                    .get());
            MainActivity_MembersInjector.injectTelephonyManager(instance, SystemServicesModule_ProvideTelephonyManager$app_releaseFactory
                    .provideTelephonyManager$app_release(systemServicesModule));
            MainActivity_MembersInjector.injectRemoteConfigRepository(instance, remoteConfigRepositoryProvider
                    .get());
            return instance;
        }

        /**
         * Calling the presenter provider here creates the shared NotesPresenter if no other notes
         * fragment has requested it yet.
         */
        private NotesFragment injectNotesFragment(NotesFragment instance) {
            NotesFragment_MembersInjector.injectStorageService(instance, storageServiceProvider
                    .get());
            NotesFragment_MembersInjector.injectSharedPreferences(instance, SystemServicesModule_ProvideSharedPreferences$app_releaseFactory
                    .provideSharedPreferences$app_release(systemServicesModule));
            NotesFragment_MembersInjector.injectPresenter(instance, provideNotesPresenter$app_releaseProvider
                    .get());
            NotesFragment_MembersInjector.injectAudioManager(instance, SystemServicesModule_ProvideAudioManager$app_releaseFactory
                    .provideAudioManager$app_release(systemServicesModule));
            return instance;
        }

        /**
         * Receives the same presenter instance as NotesFragment and FavoriteNotesFragment, plus
         * preferences read fresh from the module.
         */
        private ArchivedNotesFragment injectArchivedNotesFragment(
                ArchivedNotesFragment instance) {
            ArchivedNotesFragment_MembersInjector.injectSharedPreferences(instance, SystemServicesModule_ProvideSharedPreferences$app_releaseFactory
                    .provideSharedPreferences$app_release(systemServicesModule));
            ArchivedNotesFragment_MembersInjector.injectPresenter(instance, provideNotesPresenter$app_releaseProvider
                    .get());
            return instance;
        }

        /**
         * Unlike the other notes fragments, this one receives only the cached repository and no
         * presenter.
         */
        private RemovedNotesFragment injectRemovedNotesFragment(
                RemovedNotesFragment instance) {
            RemovedNotesFragment_MembersInjector.injectNotesRepository(instance, notesRepositoryProvider
                    .get());
            return instance;
        }

        /**
         * Receives the same cached storage service and presenter as NotesFragment. Preferences and
         * audio manager are fetched anew from the module.
         */
        private FavoriteNotesFragment injectFavoriteNotesFragment(
                FavoriteNotesFragment instance) {
            FavoriteNotesFragment_MembersInjector.injectStorageService(instance, storageServiceProvider
                    .get());
            FavoriteNotesFragment_MembersInjector.injectSharedPreferences(instance, SystemServicesModule_ProvideSharedPreferences$app_releaseFactory
                    .provideSharedPreferences$app_release(systemServicesModule));
            FavoriteNotesFragment_MembersInjector.injectAudioManager(instance, SystemServicesModule_ProvideAudioManager$app_releaseFactory
                    .provideAudioManager$app_release(systemServicesModule));
            FavoriteNotesFragment_MembersInjector.injectPresenter(instance, provideNotesPresenter$app_releaseProvider
                    .get());
            return instance;
        }

        /**
         * Shares the remote config repository instance with MainActivity.
         */
        private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
            SettingsFragment_MembersInjector.injectRemoteConfigRepository(instance, remoteConfigRepositoryProvider
                    .get());
            SettingsFragment_MembersInjector.injectSharedPreferences(instance, SystemServicesModule_ProvideSharedPreferences$app_releaseFactory
                    .provideSharedPreferences$app_release(systemServicesModule));
            SettingsFragment_MembersInjector.injectAudioManager(instance, SystemServicesModule_ProvideAudioManager$app_releaseFactory
                    .provideAudioManager$app_release(systemServicesModule));
            return instance;
        }

        /**
         * Fills a presenter handed in by the caller with the cached repository. It neither creates
         * nor replaces the presenter held by provideNotesPresenter$app_releaseProvider.
         */
        private NotesPresenter injectNotesPresenter(NotesPresenter instance) {
            NotesPresenter_MembersInjector.injectNotesRepository(instance, notesRepositoryProvider
                    .get());
            return instance;
        }

        /**
         * The speech service receives only preferences, fetched directly from the module.
         */
        private TextToSpeechService injectTextToSpeechService(TextToSpeechService instance) {
            TextToSpeechService_MembersInjector.injectSharedPreferences(instance, SystemServicesModule_ProvideSharedPreferences$app_releaseFactory
                    .provideSharedPreferences$app_release(systemServicesModule));
            return instance;
        }
    }

    /**
     * Collects modules before build. A setter may be called again, and the last value wins. A null
     * argument throws NullPointerException at once rather than at build.
     */
    public static final class Builder {
        private SystemServicesModule systemServicesModule;

        private ApplicationModule applicationModule;

        private PresenterModule presenterModule;

        private Builder() {
        }

        public Builder systemServicesModule(SystemServicesModule systemServicesModuleParam) {
            this.systemServicesModule = Preconditions.checkNotNull(systemServicesModuleParam);
            return this;
        }

        public Builder applicationModule(ApplicationModule applicationModuleParam) {
            this.applicationModule = Preconditions.checkNotNull(applicationModuleParam);
            return this;
        }

        public Builder presenterModule(PresenterModule presenterModuleParam) {
            this.presenterModule = Preconditions.checkNotNull(presenterModuleParam);
            return this;
        }

        public MainComponent build() {
            // SystemServicesModule has no default, so build throws IllegalStateException if it was
            // never set. MainComponent.Initializer always supplies one built from the application.
            Preconditions.checkBuilderRequirement(systemServicesModule, SystemServicesModule.class);
            // The other two modules are optional and get default instances. These defaults are
            // stored in the builder, so a second build reuses them.
            if (applicationModule == null) {
                this.applicationModule = new ApplicationModule();
            }
            if (presenterModule == null) {
                this.presenterModule = new PresenterModule();
            }
            // Each build returns a new component with its own cached instances, while the module
            // objects themselves are shared between such components.
            return new MainComponentImpl(systemServicesModule, applicationModule, presenterModule);
        }
    }
}

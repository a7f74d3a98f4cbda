package ru.dorrovel.gasser.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import dagger.Component;

import javax.inject.Singleton;

import ru.dorrovel.gasser.MainApplication;
import ru.dorrovel.gasser.data.source.NotesRepository;
import ru.dorrovel.gasser.di.module.ApplicationModule;
import ru.dorrovel.gasser.di.module.PresenterModule;
import ru.dorrovel.gasser.di.module.SystemServicesModule;
import ru.dorrovel.gasser.notes.ArchivedNotesFragment;
import ru.dorrovel.gasser.notes.FavoriteNotesFragment;
import ru.dorrovel.gasser.notes.NotesFragment;
import ru.dorrovel.gasser.notes.NotesPresenter;
import ru.dorrovel.gasser.notes.RemovedNotesFragment;
import ru.dorrovel.gasser.services.TextToSpeechService;
import ru.dorrovel.gasser.settings.SettingsFragment;
import ru.dorrovel.gasser.ui.activity.MainActivity;

/**
 * Dagger component for the application, its Fragments, Activities, presenter and services. It
 * exposes datasources like {@link NotesRepository} to dependent components.
 */
@Singleton
@Component(modules = {SystemServicesModule.class, ApplicationModule.class, PresenterModule.class})
public interface MainComponent {

    /**
     * Context, which uses to access system services.
     */
    @NonNull
    Context getContext();

    /**
     * Used for accessing {@link android.content.SharedPreferences} by other consumers.
     */
    @NonNull
    SharedPreferences getSharedPreferences();

    /**
     * Used for accessing {@link android.os.PowerManager} by other consumers.
     */
    @NonNull
    PowerManager getPowerManager();

    /**
     * Used for accessing {@link android.media.AudioManager} by other consumers.
     */
    @NonNull
    AudioManager getAudioManager();

    /**
     * Used for accessing {@link NotesRepository} by other consumers.
     */
    @NonNull
    NotesRepository getNotesRepository();

    /**
     * Injects {@link MainApplication} instance.
     */
    void inject(MainApplication application);

    /**
     * Injects {@link MainActivity} instance.
     */
    void inject(MainActivity activity);

    /**
     * Injects {@link NotesFragment} instance.
     */
    void inject(NotesFragment fragment);

    /**
     * Injects {@link ArchivedNotesFragment} instance.
     */
    void inject(ArchivedNotesFragment fragment);

    /**
     * Injects {@link RemovedNotesFragment} instance.
     */
    void inject(RemovedNotesFragment fragment);


    /**
     * Injects {@link FavoriteNotesFragment} instance.
     */
    void inject(FavoriteNotesFragment fragment);

    /**
     * Injects {@link SettingsFragment} instance.
     */
    void inject(SettingsFragment fragment);

    /**
     * Injects {@link NotesPresenter} instance.
     */
    void inject(NotesPresenter presenter);

    /**
     * Injects {@link TextToSpeechService} instance.
     */
    void inject(TextToSpeechService service);

    /**
     * Creates the MainComponent for the application.
     */
    final class Initializer {

        /**
         * Builds a new {@link MainComponent} with a {@link SystemServicesModule} based on the
         * given application.
         */
        @NonNull
        public static MainComponent init(@NonNull MainApplication application) {
            // Only the system services module is supplied; the application and presenter modules
            // use their default instances. Calling this again builds a separate graph with its own
            // singletons.
            return DaggerMainComponent.builder()
                    .systemServicesModule(new SystemServicesModule(application))
                    .build();
        }
    }
}

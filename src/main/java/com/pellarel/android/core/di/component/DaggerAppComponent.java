/*
 * Builds the app's dependency graph. Builder takes an AppModule, and build checks it was set
 * before creating AppComponentImpl. That constructor wraps three module factories, for
 * authentication data, Context and launch stats, in DoubleCheck, so each yields one instance per
 * component. Every other dependency is produced by calling the matching module method again on
 * each request. Four subcomponents (Auth, ImageView, Gallery, CloudSync) hold a reference to the
 * parent and draw from its providers and helper methods. Each inject method sets fields through
 * the static setters of the generated MembersInjector classes.
 */
package com.pellarel.android.core.di.component;

import android.content.Context;

import com.pellarel.android.core.AuthenticationData;
import com.pellarel.android.core.TechnicalActivity;
import com.pellarel.android.core.TechnicalActivity_MembersInjector;
import com.pellarel.android.core.di.module.AppModule;
import com.pellarel.android.core.di.module.AppModule_ProvideAdServiceFactory;
import com.pellarel.android.core.di.module.AppModule_ProvideContext$app_releaseFactory;
import com.pellarel.android.core.di.module.AppModule_ProvideFileIndexDb$app_releaseFactory;
import com.pellarel.android.core.di.module.AppModule_ProvideGalleryRepository$app_releaseFactory;
import com.pellarel.android.core.di.module.AppModule_ProvideLaunchStatFactory;
import com.pellarel.android.core.di.module.AppModule_ProvideLocalDataStorage$app_releaseFactory;
import com.pellarel.android.core.di.module.AppModule_ProvidePBDataStorage$app_releaseFactory;
import com.pellarel.android.core.di.module.AppModule_ProvideSecurityContextFactory;
import com.pellarel.android.core.di.module.AppModule_ProvideUserPinboxApiService$app_releaseFactory;
import com.pellarel.android.datastore.LocalDataStorage;
import com.pellarel.android.datastore.PBDataStorage;
import com.pellarel.android.persistence.FileIndexDatabase;
import com.pellarel.android.persistence.GalleryRepository;
import com.pellarel.android.presentation.auth.AuthActivity;
import com.pellarel.android.presentation.auth.AuthActivity_MembersInjector;
import com.pellarel.android.presentation.auth.AuthPresenter;
import com.pellarel.android.presentation.auth.di.AuthComponent;
import com.pellarel.android.presentation.cloudsync.CloudSyncActivity;
import com.pellarel.android.presentation.cloudsync.CloudSyncActivity_MembersInjector;
import com.pellarel.android.presentation.cloudsync.CloudSyncPresenter;
import com.pellarel.android.presentation.cloudsync.di.CloudSyncComponent;
import com.pellarel.android.presentation.gallery.GalleryActivity;
import com.pellarel.android.presentation.gallery.GalleryActivity_MembersInjector;
import com.pellarel.android.presentation.gallery.GalleryContract;
import com.pellarel.android.presentation.gallery.di.GalleryComponent;
import com.pellarel.android.presentation.gallery.di.GalleryModule;
import com.pellarel.android.presentation.gallery.di.GalleryModule_ProvideGalleryPresenterFactory;
import com.pellarel.android.presentation.imageviewer.ImageViewActivity;
import com.pellarel.android.presentation.imageviewer.ImageViewActivity_MembersInjector;
import com.pellarel.android.presentation.imageviewer.ImageViewPresenter;
import com.pellarel.android.presentation.imageviewer.di.ImageViewComponent;
import com.pellarel.android.presentation.settings.SettingsFragment;
import com.pellarel.android.presentation.settings.SettingsFragment_MembersInjector;
import com.pellarel.android.service.AdService;
import com.pellarel.android.service.CloudSyncWorker;
import com.pellarel.android.service.CloudSyncWorker_MembersInjector;
import com.pellarel.android.service.FileLoadWorker;
import com.pellarel.android.service.FileLoadWorker_MembersInjector;
import com.pellarel.android.service.LaunchStatService;
import com.pellarel.android.service.PinboxApiService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent {
  /**
   * Not meant to be instantiated; the only entry point is builder().
   */
  private DaggerAppComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  private static final class AppComponentImpl implements AppComponent {
    /**
     * Passed to each subcomponent so it can reach this component's providers and its private
     * helper methods.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * These three providers are assigned in initialize and stay null until then, so nothing may
     * call get on them before the constructor finishes.
     */
    private Provider<AuthenticationData> provideSecurityContextProvider;

    private Provider<Context> provideContext$app_releaseProvider;

    private Provider<LaunchStatService> provideLaunchStatProvider;

    /**
     * Kept because the unscoped helpers below call static module methods that need the module
     * instance on every request.
     */
    private final AppModule appModule;

    private AppComponentImpl(AppModule appModuleParam) {
      this.appModule = appModuleParam;
      initialize(appModuleParam);
    }

    /**
     * Nothing is cached here: each call asks the module for a database again, passing the single
     * shared Context.
     */
    private FileIndexDatabase fileIndexDatabase() {
      return AppModule_ProvideFileIndexDb$app_releaseFactory.provideFileIndexDb$app_release(appModule, provideContext$app_releaseProvider.get());
    }

    private LocalDataStorage localDataStorage() {
      return AppModule_ProvideLocalDataStorage$app_releaseFactory.provideLocalDataStorage$app_release(appModule, provideContext$app_releaseProvider.get());
    }

    private PBDataStorage pBDataStorage() {
      // Depends on the scoped authentication data, so every storage built here receives the same
      // AuthenticationData instance.
      return AppModule_ProvidePBDataStorage$app_releaseFactory.providePBDataStorage$app_release(appModule, provideSecurityContextProvider.get());
    }

    private GalleryRepository galleryRepository() {
      return AppModule_ProvideGalleryRepository$app_releaseFactory.provideGalleryRepository$app_release(appModule, provideContext$app_releaseProvider.get());
    }

    private AdService adService() {
      return AppModule_ProvideAdServiceFactory.provideAdService(appModule, provideContext$app_releaseProvider.get());
    }

    /**
     * DoubleCheck.provider caches the first value returned by get and hands it back on later
     * calls, using locking so that concurrent callers still see a single instance.
     */
    private void initialize(final AppModule appModuleParam) {
      this.provideSecurityContextProvider = DoubleCheck.provider(AppModule_ProvideSecurityContextFactory.create(appModuleParam));
      this.provideContext$app_releaseProvider = DoubleCheck.provider(AppModule_ProvideContext$app_releaseFactory.create(appModuleParam));
      this.provideLaunchStatProvider = DoubleCheck.provider(AppModule_ProvideLaunchStatFactory.create(appModuleParam));
    }

    @Override
    public AuthenticationData getAuthenticationData() {
      return provideSecurityContextProvider.get();
    }

    /**
     * Not scoped: every call runs the module method again, passing the one scoped
     * AuthenticationData.
     */
    @Override
    public PinboxApiService getSharedApiService() {
      return AppModule_ProvideUserPinboxApiService$app_releaseFactory.provideUserPinboxApiService$app_release(appModule, provideSecurityContextProvider.get());
    }

    @Override
    public void inject(TechnicalActivity activity) {
      injectTechnicalActivity(activity);
    }

    @Override
    public void inject(SettingsFragment fragment) {
      injectSettingsFragment(fragment);
    }

    @Override
    public void inject(CloudSyncWorker cloudSyncWorker) {
      injectCloudSyncWorker(cloudSyncWorker);
    }

    @Override
    public void inject(FileLoadWorker fileLoadWorker) {
      injectFileLoadWorker(fileLoadWorker);
    }

    /**
     * Each call creates a new subcomponent, while all of them share this component's scoped
     * instances.
     */
    @Override
    public AuthComponent createAuthComponent() {
      return new AuthComponentImpl(appComponentImpl);
    }

    @Override
    public ImageViewComponent getImageViewComponent() {
      return new ImageViewComponentImpl(appComponentImpl);
    }

    @Override
    public GalleryComponent getGalleryComponent() {
      return new GalleryComponentImpl(appComponentImpl);
    }

    @Override
    public CloudSyncComponent getCloudSyncComponent() {
      return new CloudSyncComponentImpl(appComponentImpl);
    }

    /**
     * Fills the five fields in the same order that TechnicalActivity_MembersInjector.injectMembers
     * uses, but builds each value here rather than going through Provider objects.
     */
    private TechnicalActivity injectTechnicalActivity(TechnicalActivity instance) {
      TechnicalActivity_MembersInjector.injectAuthenticationData(instance, provideSecurityContextProvider.get());
      TechnicalActivity_MembersInjector.injectLocalFileIndexDatabase(instance, fileIndexDatabase());
      TechnicalActivity_MembersInjector.injectLocalDataStorage(instance, localDataStorage());
      TechnicalActivity_MembersInjector.injectPinboxApiService(instance, getSharedApiService());
      TechnicalActivity_MembersInjector.injectRemoteDataStorage(instance, pBDataStorage());
      return instance;
    }

    /**
     * SettingsFragment receives only the scoped authentication data.
     */
    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      SettingsFragment_MembersInjector.injectAuthenticationData(instance, provideSecurityContextProvider.get());
      return instance;
    }

    /**
     * The worker gets new database, storage and API service objects on each injection; none of
     * them are cached here.
     */
    private CloudSyncWorker injectCloudSyncWorker(CloudSyncWorker instance) {
      CloudSyncWorker_MembersInjector.injectLocalFileIndexDatabase(instance, fileIndexDatabase());
      CloudSyncWorker_MembersInjector.injectLocalDataStorage(instance, localDataStorage());
      CloudSyncWorker_MembersInjector.injectPinboxApiService(instance, getSharedApiService());
      CloudSyncWorker_MembersInjector.injectRemoteDataStorage(instance, pBDataStorage());
      return instance;
    }

    /**
     * Only the gallery repository is set, and it is requested from the module again on every call.
     */
    private FileLoadWorker injectFileLoadWorker(FileLoadWorker instance) {
      FileLoadWorker_MembersInjector.injectGalleryRepository(instance, galleryRepository());
      return instance;
    }
  }

  /**
   * Creates a new AuthPresenter on each inject call, built from a freshly requested API service
   * and the scoped authentication data.
   */
  private static final class AuthComponentImpl implements AuthComponent {
    private final AuthComponentImpl authComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private AuthComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    private AuthPresenter authPresenter() {
      return new AuthPresenter(appComponentImpl.getSharedApiService(), appComponentImpl.provideSecurityContextProvider.get());
    }

    @Override
    public void inject(AuthActivity activity) {
      injectAuthActivity(activity);
    }

    private AuthActivity injectAuthActivity(AuthActivity instance) {
      AuthActivity_MembersInjector.injectPresenter(instance, authPresenter());
      return instance;
    }
  }

  private static final class ImageViewComponentImpl implements ImageViewComponent {
    private final ImageViewComponentImpl imageViewComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private ImageViewComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    /**
     * The scoped Context plus a gallery repository requested again for each presenter.
     */
    private ImageViewPresenter imageViewPresenter() {
      return new ImageViewPresenter(appComponentImpl.provideContext$app_releaseProvider.get(), appComponentImpl.galleryRepository());
    }

    @Override
    public void inject(ImageViewActivity activity) {
      injectImageViewActivity(activity);
    }

    /**
     * Sets the presenter before the ad service; each injection gets new instances of both.
     */
    private ImageViewActivity injectImageViewActivity(ImageViewActivity instance) {
      ImageViewActivity_MembersInjector.injectPresenter(instance, imageViewPresenter());
      ImageViewActivity_MembersInjector.injectAdService(instance, appComponentImpl.adService());
      return instance;
    }
  }

  private static final class GalleryComponentImpl implements GalleryComponent {
    /**
     * Created once per GalleryComponentImpl, so every presenter this subcomponent builds comes
     * from the same GalleryModule instance.
     */
    private final GalleryModule galleryModule;

    private final GalleryComponentImpl galleryComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private GalleryComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
      this.galleryModule = new GalleryModule();
    }

    /**
     * Whatever the factory returns for the scoped Context and a newly requested repository is
     * injected unchanged.
     */
    private GalleryContract.Presenter presenter() {
      return GalleryModule_ProvideGalleryPresenterFactory.provideGalleryPresenter(galleryModule, appComponentImpl.provideContext$app_releaseProvider.get(), appComponentImpl.galleryRepository());
    }

    @Override
    public void inject(GalleryActivity activity) {
      injectGalleryActivity(activity);
    }

    /**
     * The launch stat service comes from the scoped provider, so every gallery activity shares one
     * instance, while the presenter and ad service are requested again for each injection.
     */
    private GalleryActivity injectGalleryActivity(GalleryActivity instance) {
      GalleryActivity_MembersInjector.injectPresenter(instance, presenter());
      GalleryActivity_MembersInjector.injectAdService(instance, appComponentImpl.adService());
      GalleryActivity_MembersInjector.injectLaunchStatService(instance, appComponentImpl.provideLaunchStatProvider.get());
      return instance;
    }
  }

  private static final class CloudSyncComponentImpl implements CloudSyncComponent {
    private final CloudSyncComponentImpl cloudSyncComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private CloudSyncComponentImpl(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    /**
     * Combines the unscoped API service and file index database with the scoped authentication
     * data; a new presenter is created for each activity.
     */
    private CloudSyncPresenter cloudSyncPresenter() {
      return new CloudSyncPresenter(appComponentImpl.getSharedApiService(), appComponentImpl.fileIndexDatabase(), appComponentImpl.provideSecurityContextProvider.get());
    }

    @Override
    public void inject(CloudSyncActivity activity) {
      injectCloudSyncActivity(activity);
    }

    private CloudSyncActivity injectCloudSyncActivity(CloudSyncActivity instance) {
      CloudSyncActivity_MembersInjector.injectPresenter(instance, cloudSyncPresenter());
      return instance;
    }
  }

  /**
   * Holds the only required input, the AppModule, until build is called.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException when given null, so a null module is rejected here
     * rather than at build time.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if appModule was never set. Each build
     * call creates a separate component with its own scoped instances.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new AppComponentImpl(appModule);
    }
  }
}

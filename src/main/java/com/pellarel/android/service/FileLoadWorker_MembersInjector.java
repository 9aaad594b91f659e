package com.pellarel.android.service;

import com.pellarel.android.persistence.GalleryRepository;

/**
 * Writes the repository directly into the FileLoadWorker field.
 */
public final class FileLoadWorker_MembersInjector {

  public static void injectGalleryRepository(FileLoadWorker instance,
      GalleryRepository galleryRepository) {
    instance.galleryRepository = galleryRepository;
  }
}

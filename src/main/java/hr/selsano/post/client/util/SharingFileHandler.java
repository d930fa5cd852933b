/*
 * Contract for moving files between the terminal and a server location described by a ServerPath:
 * listing names, downloading, uploading, and zipping or unzipping local files. Each operation is
 * asynchronous, returning an rx Observable that yields file names, resulting File objects or a
 * string for uploads.
 */
package hr.selsano.post.client.util;

import hr.taltalix.pos.domain.commons.ServerPath;

import java.io.File;

import rx.Observable;

public interface SharingFileHandler {




    Observable<String> getFileNames(final ServerPath serverPath, final Boolean posLog);

    Observable<File> download(final ServerPath serverPath, final String publicFileName);

    Observable<File> download(final ServerPath serverPath, final String url, final String logFileName);

    Observable<File> unzipFile(final String filePath, final String dataSource);

    Observable<File> zipFiles(final String destinationZipFileName,
                                           final String folderPath,
                                           final String... fileNames);

    Observable<String> uploadFile(final ServerPath serverPath, final File file,
                                               final String... params);
}

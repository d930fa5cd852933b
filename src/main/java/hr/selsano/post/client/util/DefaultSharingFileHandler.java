package hr.selsano.post.client.util;

import android.os.Environment;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import hr.taltalix.pos.domain.commons.ServerPath;
import hr.selsano.post.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;

public class DefaultSharingFileHandler implements SharingFileHandler {

	private final Logger logger = LoggerFactory.getLogger(getClass().toString());
	private LocaleStringFactory localeStringFactory;

	public static String validateUrl(final String url) {
		if (!url.endsWith("/")) {
			return url + "/";
		}
		return url;
	}

	@Inject
	public void setLocaleStringFactory(final LocaleStringFactory localeStringFactory) {
		this.localeStringFactory = localeStringFactory;
	}

	private String getPathUrl(final String path, final String... dirName) throws IOException {
		// A null or empty path is rejected as an IOException, which the callers' observables
		// report through onError.
		if (Strings.isNullOrEmpty(path)) {
			throw new IOException("Putanja nije upisana");
		}

		final String fixedPath = path.replaceAll("\\\\", "/");

		final StringBuilder pathUrl = new StringBuilder();
		pathUrl.append("smb:");

		if (!fixedPath.startsWith("//")) {
			pathUrl.append("//");
		}

		pathUrl.append(fixedPath);

		if (!fixedPath.endsWith("/")) {
			pathUrl.append("/");
		}

		for (final String dirNameToken : dirName) {
			pathUrl.append(dirNameToken);
			pathUrl.append("/");
		}

		logger.info("Url -> " + pathUrl);

		return pathUrl.toString();
	}


	@Override
	public Observable<File> download(final ServerPath path, final String fileName) {
		// Defaults the target folder to a download directory on external storage.
		return download(path, Environment.getExternalStorageDirectory() + "/download/", fileName);
	}

	@Override
	public Observable<File> download(final ServerPath url, final String downloadPath, final String fileName) {
		return Observable.create(new Observable.OnSubscribe<File>() {
			@Override
			public void call(final Subscriber<? super File> observer) {
				try {
					// The source is resolved from the ServerPath alone, using the payload path if
					// present; fileName only names the local copy.
					final SmbFile smbFile = createSmbFile(url);
					if (!smbFile.exists()) {
						observer.onError(new Exception("File not found"));
					}
					final SmbFileInputStream in = new SmbFileInputStream(smbFile);

					// The target folder is not created here, so it must already exist for the
					// FileOutputStream to open.
					final File outFolderFile = new File(downloadPath);
					final File outFile = new File(outFolderFile, fileName);
					final FileOutputStream out = new FileOutputStream(outFile);

					// The copy uses a 4 MiB buffer, and read returns -1 at end of stream.
					byte[] b = new byte[4096 * 1024];
					int n;
					while ((n = in.read(b)) != -1) {
						out.write(b, 0, n);
					}

					out.close();
					in.close();
					// The single emitted item is the local file, sent only after both streams are
					// closed.
					observer.onNext(outFile);
					observer.onCompleted();

				} catch (final SmbAuthException e) {
					logger.error(e.getMessage());
					// Authentication failures are caught before the broader SmbException handler
					// and reported with a localized credentials message instead of the raw
					// exception.
					observer.onError(ErrorMessage.createError(localeStringFactory.fetchResource(R.string.error_wrong_creadentiall_messsage), e.getStackTrace()));
				} catch (final MalformedURLException | UnknownHostException | SmbException e) {
					logger.error(e.getMessage());
					e.printStackTrace();
					observer.onError(e);
				} catch (final IOException e) {
					logger.error(e.getMessage());
					e.printStackTrace();
					observer.onError(e);
				}
			}
		});
	}

	@Override
	public Observable<String> uploadFile(final ServerPath url, final File file, final String... urlDirectories) {

		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> observer) {
				try {
					// The folder URL is the server path plus any urlDirectories, each ending in a
					// slash, so the file name can be appended directly.
					final String newUrl = getPathUrl(url.getServerPath(), urlDirectories);


					final SmbFile outFolder = createSmbFile(newUrl, url);
					// Missing folders, including intermediate ones, are created before the file is
					// opened.
					if (!outFolder.exists()) {
						outFolder.mkdirs();
					}

					final SmbFile smbFile = createSmbFile(newUrl + file.getName(), url);
					if (!smbFile.exists()) {
						smbFile.createNewFile();
					}

					final SmbFileOutputStream out = new SmbFileOutputStream(smbFile);
					final FileInputStream in = new FileInputStream(file);
					byte[] b = new byte[1024 * 1024];
					int n;
					while ((n = in.read(b)) != -1) {
						out.write(b, 0, n);
					}
					out.close();
					in.close();
					// Completes without emitting any item, so subscribers learn only success or
					// failure.
					observer.onCompleted();
				} catch (final SmbAuthException e) {
					logger.error(e.getMessage());
					observer.onError(ErrorMessage.createError(localeStringFactory.fetchResource(R.string.error_wrong_creadentiall_messsage), e.getStackTrace()));
				} catch (final MalformedURLException | SmbException | FileNotFoundException | UnknownHostException e) {
					logger.error(e.getMessage());
					e.printStackTrace();
					observer.onError(ErrorMessage.createError(e.getMessage(), e.getStackTrace()));
				} catch (final IOException e) {
					logger.error(e.getMessage());
					e.printStackTrace();
					observer.onError(ErrorMessage.createError(e.getMessage(), e.getStackTrace()));
				}
			}
		});

	}

	@Override
	public Observable<File> zipFiles(final String zipFileName, final String zipKey, final String... fileNames) {
		return Observable.create(new Observable.OnSubscribe<File>() {
			@Override
			public void call(final Subscriber<? super File> observer) {
				try {
					// ".zip" is appended to the given name, so callers pass the name without the
					// extension.
					final ZipFile zipFile = new ZipFile(zipFileName + ".zip");

					final List<File> filesToAdd = new ArrayList<>();
					for (final String fileName : fileNames) {
						final File file = new File(fileName);
						// Names that do not exist on disk are skipped silently rather than failing
						// the archive.
						if (file.exists()) {
							filesToAdd.add(file);
						}
					}

					final ZipParameters parameters = new ZipParameters();
					parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
					parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
					// Entries are AES-256 encrypted with zipKey as the password, so reading the
					// archive back needs the same key.
					parameters.setEncryptFiles(true);
					parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
					parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
					parameters.setPassword(zipKey);

					zipFile.addFiles(new ArrayList<>(filesToAdd), parameters);

					// Emits the archive file once all existing files are added, then completes.
					observer.onNext(zipFile.getFile());
					observer.onCompleted();
				} catch (final ZipException e) {
					logger.error(e.getMessage());
					e.printStackTrace();
					observer.onError(e);
				}

			}
		});
	}

	@Override
	public Observable<File> unzipFile(final String zipFileName, final String targetFileName) {
		return Observable.create(new Observable.OnSubscribe<File>() {
			@Override
			public void call(final Subscriber<? super File> observer) {
				try {
					// java.util.zip has no support for encrypted entries, so the input must be an
					// unencrypted archive.
					final FileInputStream fis = new FileInputStream(zipFileName);
					final ZipInputStream zipInputStream = new ZipInputStream(fis);

					ZipEntry entry;
					while ((entry = zipInputStream.getNextEntry()) != null) {
						int size;
						final byte[] buffer = new byte[1024 * 1024];

						// Each entry path is checked against the target folder before anything is
						// written, so an entry escaping it via ".." aborts the whole extraction.
						final File outFile = resolveEntryFile(targetFileName, entry.getName());
						if (entry.isDirectory()) {
							outFile.mkdirs();
							zipInputStream.closeEntry();
							continue;
						}
						// Parent folders are created here because a file entry may come before its
						// directory entry, or without one.
						outFile.getParentFile().mkdirs();
						final FileOutputStream fos = new FileOutputStream(outFile);

						while ((size = zipInputStream.read(buffer)) != -1) {
							fos.write(buffer, 0, size);
						}
						zipInputStream.closeEntry();
						fos.close();

						// One onNext per extracted file; directory entries emit nothing.
						observer.onNext(outFile);
					}
					observer.onCompleted();
					zipInputStream.close();
				} catch (final Exception e) {
					logger.error(e.getMessage());
					e.printStackTrace();
					observer.onError(e);
				}

			}
		});
	}

	@Override
	public Observable<String> getFileNames(
			final ServerPath url,
			final Boolean allFiles) {
		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> observer) {
				try {
					// Lists the folder given by the payload path when present, otherwise by the
					// server path.
					final SmbFile smbFile = createSmbFile(url);
					if (!smbFile.exists()) {
						observer.onError(ErrorMessage.createError("File not found", null));
					}

					if (!smbFile.isDirectory()) {
						observer.onError(ErrorMessage.createError("Neispravna putanja", null));
					}

					// Each child name is sent as its own onNext, in the order jcifs returns them,
					// and completion follows.
					final String[] files = smbFile.list();
					for (int i = 0; i < files.length; i++) {
						observer.onNext(files[i]);

					}
					observer.onCompleted();

				} catch (final SmbAuthException e) {
					logger.error(e.getMessage());
					observer.onError(ErrorMessage.createError(localeStringFactory.fetchResource(R.string.error_wrong_creadentiall_messsage), e.getStackTrace()));
				} catch (final MalformedURLException | SmbException e) {
					logger.error(e.getMessage());
					e.printStackTrace();
					observer.onError(ErrorMessage.createError(e.getMessage(), e.getStackTrace()));
				} catch (final IOException e) {
					logger.error(e.getMessage());
					e.printStackTrace();
					observer.onError(ErrorMessage.createError(e.getMessage(), e.getStackTrace()));
				}
			}
		});
	}

	/**
	 * Joins targetFileName and entryName by plain concatenation, so targetFileName acts as a
	 * prefix, normally a folder ending in a separator. The base folder is the parent of prefix
	 * plus "_", so a trailing separator still yields the folder itself. For example "/data/out/"
	 * gives base "/data/out", and entry "../x" resolves to "/data/x", which is rejected.
	 */
	private File resolveEntryFile(final String targetFileName, final String entryName) throws IOException {
		final File outFile = new File(targetFileName + entryName);
		final File baseDir = new File(targetFileName + "_").getAbsoluteFile().getParentFile();
		final String basePath = baseDir.getCanonicalPath();
		// The separator is added so a sibling such as "/data/outside" cannot pass the prefix check
		// for "/data/out".
		final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!outFile.getCanonicalPath().startsWith(basePrefix)) {
			throw new IOException("Zip entry outside target folder: " + entryName);
		}
		return outFile;
	}

	// Uses the payload path when present, otherwise the server path.
	private SmbFile createSmbFile(final ServerPath serverPath) throws IOException {
		return createSmbFile(
				getPathUrl(
						serverPath.getPayloadHolder().or(serverPath.getServerPath())
				),
				serverPath);
	}


	/**
	 * Builds an SmbFile for a ready URL. Credentials from the ServerPath, with an empty domain,
	 * are attached only when it reports them as provided; otherwise no explicit authentication is
	 * passed.
	 */
	private SmbFile createSmbFile(final String path, final ServerPath path1) throws MalformedURLException {

		if (path1.isCredentialsProvided()) {
			final NtlmPasswordAuthentication ntlmPasswordAuthentication =
					new NtlmPasswordAuthentication(
							"",
							path1.getServerUsername(),
							path1.getServerPassword()
					);

			return new SmbFile(
					path,
					ntlmPasswordAuthentication
			);

		} else {

			return new SmbFile(path);
		}


	}
}

/*
 * Parses version numbers out of APK file names or out of the running app's version name, and
 * orders them. Both paths split the text on underscores, dots and hyphens into major, version and
 * subversion, plus an optional build number. Holders parsed from file names are marked not
 * installed, and the current one is marked installed. Anything that does not match or is too short
 * falls back to 0.0.0, marked installed. The installed flag breaks ties in compareTo.
 */
package hr.selsano.post.client.util;

import com.google.common.base.Splitter;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionHolder implements Comparable<VersionHolder> {
    public static VersionHolder create(String name) {
        // The group captures the digits and separators between "post_" and "apk". For example,
        // "post_1_2_3-45.apk" yields "1_2_3-45.", which parses to 1.2.3-45 with installed false.
        final Matcher matchApk = Pattern.compile("post_([\\d_\\.-]*)apk").matcher(name);
        if (matchApk.find()) {
            return buildVersionHolder(matchApk.group(1), false);
        }
        // A name without the pattern yields 0.0.0 marked installed, the same value that a version
        // with too few parts gives.
        return new VersionHolder();
    }

    public static VersionHolder createCurrent(String versionName) {
        return buildVersionHolder(versionName, true);
    }

    private String fileName;
    private Integer version;
    private Integer subversion;
    private Integer buildNumber;
    private Integer major;
    private Boolean installed;

    private VersionHolder(Integer major, Integer version, Integer subversion, Integer buildNumber, Boolean installed) {
        this.major = major;
        this.version = version;
        this.subversion = subversion;
        this.buildNumber = buildNumber;
        this.installed = installed;
    }

    private VersionHolder() {
        this.major = 0;
        this.version = 0;
        this.subversion = 0;
        this.buildNumber = 0;
        this.installed = true;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    private static VersionHolder buildVersionHolder(String nameAndVersion, Boolean installed) {
        // Splitting "1.0.2" gives three parts and build number 0. Parts past the fourth are
        // ignored, and a non-numeric part among the first four makes Integer.valueOf throw
        // NumberFormatException.
        final Iterable<String> usefulParts = Splitter.on(Pattern.compile("[_.-]")).omitEmptyStrings().splitToList(nameAndVersion);
        // major, version and subversion are required; the build number is optional
        if (Iterables.size(usefulParts) > 2) {
            return new VersionHolder(
                    Integer.valueOf(Iterables.get(usefulParts, 0)),
                    Integer.valueOf(Iterables.get(usefulParts, 1)),
                    Integer.valueOf(Iterables.get(usefulParts, 2)),
                    Iterables.size(usefulParts) != 3 ? Integer.valueOf(Iterables.get(usefulParts, 3)) : 0,
                    installed
            );
        }
        return new VersionHolder();
    }

    /**
     * Copies the four numbers and the installed flag from the other holder but keeps this holder's
     * fileName.
     */
    public void replaceVersions(VersionHolder versionHolder) {
        this.major = versionHolder.getMajor();
        this.version = versionHolder.getVersion();
        this.subversion = versionHolder.getSubversion();
        this.buildNumber = versionHolder.getBuildNumber();
        this.installed = versionHolder.IsInstalled();
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getVersion() {
        return version;
    }

    public Integer getSubversion() {
        return subversion;
    }

    public Integer getBuildNumber() {
        return buildNumber;
    }

    public Boolean IsInstalled() {
        return installed;
    }

    @Override
    public int compareTo(VersionHolder another) {
        // Compares major, version, subversion, then build number, with nulls sorting first. On a
        // full tie, Boolean order puts false before true, so an ascending sort places the
        // installed copy after its file twin. fileName plays no part.
        return ComparisonChain.start()
                .compare(major, another.getMajor(), Ordering.<Integer>natural().nullsFirst())
                .compare(version, another.getVersion(), Ordering.<Integer>natural().nullsFirst())
                .compare(subversion, another.getSubversion(), Ordering.<Integer>natural().nullsFirst())
                .compare(buildNumber, another.getBuildNumber(), Ordering.<Integer>natural().nullsFirst())
                .compare(installed, another.IsInstalled(), Ordering.<Boolean>natural())
                .result();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(major);
        builder.append(".");
        builder.append(version);
        builder.append(".");
        builder.append(subversion);
        // The build part is appended only when it is non-zero, so 1.2.3-0 and 1.2.3 both print as
        // "1.2.3".
        if (!buildNumber.equals(0)) {
            builder.append("-");
            builder.append(buildNumber);
        }
        return builder.toString();
    }
}

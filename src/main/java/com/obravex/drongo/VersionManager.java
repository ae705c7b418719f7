package com.obravex.drongo;

import com.obravex.drongo.utils.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the game's version numbers and the per-file version maps (file name -> file version).
 * The maps are concurrent because WebViewClientProxy updates localVersions on WebView threads.
 */
public class VersionManager {
    public int localVersion = -1;
    public int remoteVersion = -1;
    public final Map<String, String> localVersions = new ConcurrentHashMap<>();
    public final Map<String, String> remoteVersions = new ConcurrentHashMap<>();

    private static class VersionManagerInstance {
        private static final VersionManager instance = new VersionManager();
    }

    public static VersionManager single() {
        return VersionManagerInstance.instance;
    }

    private VersionManager() {
    }

    public void clear() {
        localVersion = -1;
        remoteVersion = -1;
        localVersions.clear();
        remoteVersions.clear();
    }

    public void putVersion(String name, String version, Map<String, String> map) {
        map.put(name, version);
    }

    /**
     * Writes the header line "manifest", then one "version name" line per entry, which is the
     * layout HotUpdate's local and remote manifest parsers read back into a map.
     */
    public void saveManifest(File file, Map<String, String> map) {
        StringBuilder sb = new StringBuilder("manifest\n");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getValue()).append(' ').append(entry.getKey()).append('\n');
        }
        FileUtils.writeFile(file, sb.toString().getBytes());
    }

    /**
     * Writes localVersions to the cache's manifest.txt, which the next start reads as the list of
     * what the cache holds.
     */
    public void save2Local() {
        MainActivity activity = MainActivity.mainActivity;
        File file = new File(FileUtils.getCachePath(activity) + File.separator + activity.assetRoot + File.separator + "manifest.txt");
        saveManifest(file, localVersions);
    }
}

/*
 * Gson-serialized header body that nests the app version and build inside an App object under the
 * key App. The constructor always creates that nested App, so the app field is never null.
 */
package de.meldalio.it.core.models.headers;

import com.google.gson.annotations.SerializedName;

public class MVersion {

    @SerializedName("App")
    App app;

    public MVersion(String appVersion, String appBuild){app = new App(appVersion, appBuild);}


    public static class App {

        @SerializedName("Version")
        String version;

        @SerializedName("Build")
        String build;



        public App(String appVersion, String appBuild){
            version = appVersion;
            build = appBuild;
        }
    }
}

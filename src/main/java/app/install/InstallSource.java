/*
 * Maps an installer package name to an install source, each carrying an integer code that toString
 * returns as text.
 */
package app.install;

/**
 * Источник установки приложения: разработчик, магазин приложений или тестовое распространение.
 */
public enum InstallSource {
    DEVELOPER(1),
    USER_SIDELOAD(2),
    TEST_DISTRIBUTION(3),
    APP_STORE(4);

    public final int code;

    InstallSource(int code) {
        this.code = code;
    }

    /**
     * Any non-null name gives APP_STORE and null gives DEVELOPER, so USER_SIDELOAD and
     * TEST_DISTRIBUTION are never returned here.
     */
    public static InstallSource fromInstallerName(String installerPackageName) {
        return installerPackageName != null ? APP_STORE : DEVELOPER;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}

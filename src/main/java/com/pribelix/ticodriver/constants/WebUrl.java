package com.pribelix.ticodriver.constants;

public class WebUrl {
    // The system property api.url points the app at another server, such as the stand-in in stubs/
    public static final String BASE_URL = System.getProperty("api.url", "https://api-host.example/api.php");
}

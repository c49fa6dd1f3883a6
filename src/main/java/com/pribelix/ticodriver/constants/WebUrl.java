package com.pribelix.ticodriver.constants;

public class WebUrl {
    public static final String BASE_URL = "http://api-host.example/api.php";
}

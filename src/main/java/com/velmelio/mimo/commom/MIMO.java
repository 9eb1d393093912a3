package com.velmelio.mimo.commom;

/**
 * Server addresses and API credentials. The server address comes from the system property
 * "mimo.server" (it ends in "/"); every address the app fetches data from derives from it. Web
 * pages shown in the WebView keep their own addresses.
 */
public class MIMO {

    private static final String SERVER = System.getProperty("mimo.server", "http://beta.example/");

    // The payment screens cut the last 7 characters ("WebApi/") to reach the site root.
    public static final String BETAURL = SERVER + "WebApi/";
    public static final String Path = BETAURL + "UserInfo/";
    // These two answer {"ret":..,"msg":..,"data":..}, unlike the WebApi ones.
    public static final String FORMAT = SERVER + "Service/BookFormat";
    public static final String VIRIFICATION_CODE = SERVER + "Service/VerificationCode";
    // Downloads: the photos of works (+ uid % 1000 / uid / id _edit.jpg), and page assets (+ a sticker's or a
    // shading's path, which starts with "/").
    public static final String PHOTOS = SERVER + "photos/";
    public static final String ASSETS = SERVER + "assets";

    public static final String Consumer_key = "YOUR_CONSUMER_KEY";
    public static final String Consumer_secret = "YOUR_CONSUMER_SECRET";

    public static final String BINDINGURL = "http://www.photoprint.example/";
    public static final String Customerevaluation = "http://www.photoprint.example/apppage/evaluation#app";
}

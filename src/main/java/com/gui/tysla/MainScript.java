/*
 * Uploads a built APK and its icon to the "api/apps/add" endpoint under Constant.APP_URL as one
 * multipart POST. main reads the package, app name and output directory from the command line,
 * builds the APK path, and hands off to addApp2, which adds three text fields and two file parts
 * and sends the request.
 */
package com.gui.tysla;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MainScript {

    private static String url = Constant.APP_URL + "api/apps/add";

    /**
     * Expects the package name, the app name and the directory holding the APK.
     */
    public static void main(String[] args) {
        // The name comes from args[1] and the package from args[0]. With fewer than three
        // arguments, an ArrayIndexOutOfBoundsException is thrown before any request is made.
        String name = args[1];
        String pkg = args[0];
        // For example, the arguments "com.x", "Foo" and "out" give "out/Foo.apk" on Unix-like
        // systems.
        String apkPath = new File(args[2], name + ".apk").getPath();
        try {
            addApp2(name, pkg, apkPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void addApp2(String name, String pkg, String apkPath) throws IOException {
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httppost = new HttpPost(url);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addTextBody("name", name, ContentType.TEXT_PLAIN);
        builder.addTextBody("package", pkg, ContentType.TEXT_PLAIN);
        builder.addTextBody("user_id", "2", ContentType.TEXT_PLAIN);
        File apkFile = new File(apkPath);
        // The path is relative to the working directory and uses the lowercased name, so "Foo"
        // becomes "src/main/res/mipmap-hdpi/foo.png".
        File iconFile = new File("src/main/res/mipmap-hdpi/"+ name.toLowerCase() + ".png");
        // The client is declared first, so it is still closed if opening either file throws
        // FileNotFoundException; that exception escapes as an IOException.
        try (httpclient; FileInputStream apk = new FileInputStream(apkFile); FileInputStream icon = new FileInputStream(iconFile)) {
            // The parts are added inside the try because the streams must stay open until execute
            // reads them.
            builder.addBinaryBody("apk", apk, ContentType.APPLICATION_OCTET_STREAM, apkFile.getName());
            builder.addBinaryBody("icon", icon, ContentType.APPLICATION_OCTET_STREAM, iconFile.getName());
            HttpEntity entity = builder.build();
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);
            response.getEntity();
        }
    }
}

/*
 * Holds the remote addresses the app uses as static strings, most of them in English and Spanish
 * pairs.
 */
package com.alsara.defusing.model;

public class Constants {

    /**
     * Unlike the other data addresses, this one names a server script rather than a text file.
     */
    public static String surveyUrl = "https://data.example/app/api/insert_event.php";
    public static String resourcesUrlEnglish = "https://data.example/app/resources_en.txt";
    public static String resourcesUrlSpanish = "https://data.example/app/resources.txt";
    public static String webResource14UrlEnglish = "https://site-en.example/p/resource-14.html";
    public static String webResource14UrlSpanish = "https://site-es.example/p/recurso-14.html";
    public static String webResourcesUrlEnglish = "https://site-en.example/p/resources.html";
    public static String webNewsUrlSpanish = "https://site-es.example/2020/";
    public static String studiesUrlSpanish = "https://data.example/app/studies_json_es.txt";
    public static String studiesUrlEnglish = "https://data.example/app/studies_json_en.txt";
    /**
     * Base directory that is the prefix of the survey, resources and studies addresses above.
     */
    public static String resourcesDir = "https://data.example/app/";

}

package com.ralmelor.models;

/**
 * A song of the playlist; duration is in milliseconds.
 */
public class MySong {
    public String name;
    public String path;
    public long duration;
    public String artist;
}

package com.ralmelor.models;

import java.util.ArrayList;

/**
 * A palette's colours, as hex strings without '#'.
 */
public class Palette {
    public ArrayList<String> colors = new ArrayList<>();
}

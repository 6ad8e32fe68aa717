package com.ixmeno.bettingtipspro.storage;

import java.text.SimpleDateFormat;

public class Tip {
    public String title;
    public String time;
    public String league;
    public String prediction;
    public String score;
    public String odd;
    public String price;
    public String star;
    public String win;
    public String rate;
    public String ref_match_id;

    public int sport;
    public int sportType;
    public int percent;

    public long timestamp;
    public long timestamp_day;

    public Tip() {
    }

    public Tip(String title, String time, String league, String prediction, String score, String odd, String price, String star, boolean fillData) {
        this.title = title;
        this.time = time;
        this.league = league;
        this.prediction = prediction;
        this.score = score;
        this.odd = odd;
        this.price = price;
        this.star = star;

        if (fillData) fillData();
    }

    /**
     * Fills timestamp (ms) and timestamp_day (ms of that day's midnight) from time
     * "dd-MM-yyyy HH:mm". A missing or unparsable time leaves both as they are.
     */
    public void fillData() {
        if (time == null) return;

        try {
            long ts = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(time).getTime();
            long day = new SimpleDateFormat("dd-MM-yyyy").parse(time.split(" ")[0]).getTime();
            timestamp = ts;
            timestamp_day = day;
        } catch (Exception ignored) {
        }
    }

    /**
     * The odd as a number, with the word "push" (any case) stripped. Throws when it doesn't parse.
     */
    public float oddValue() {
        return Float.parseFloat(odd.replaceAll("(?i)push", "").trim());
    }

    /**
     * When the server sent no star, derives one from the odd: the lower the odd, the higher the
     * trust, "5" down to "1". An odd that doesn't parse leaves star null.
     */
    public void setTrustArtificial() {
        if (star != null) return;

        try {
            float oddF = oddValue();

            if (oddF <= 1.30f) star = "5";
            else if (oddF <= 1.50f) star = "4";
            else if (oddF <= 1.80f) star = "3";
            else if (oddF <= 2.20f) star = "2";
            else star = "1";
        } catch (Exception ignored) {
        }
    }
}

/*
 * Holds the shared section of the app settings as public fields that Gson reads and writes under
 * the JSON key in each @SerializedName. Changing a key stops older JSON from filling that field,
 * while renaming only the Java field does not. Fields are boxed Integer, String, UUID and array
 * objects, so each is null until setDefault(Context) or deserialization assigns it. setDefault
 * fills the fields from literals and, for the phrase, title and status texts, from string
 * resources reached through the Context.
 */
package com.prisatra.aldio2.settings;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prisatra.aldio2.R;

import java.util.UUID;

public class CommonSetting {
    // Setting/VoipCommon
    @SerializedName("locationAcquire")              public Integer         locationAcquire;
    /**
     * These are Integer rather than int, so a JSON object that omits a key leaves the field null,
     * and readers must check for null before unboxing or risk a NullPointerException.
     */
    @SerializedName("locationUpload")               public Integer         locationUpload;
    @SerializedName("locationInterval")             public Integer         locationInterval;
    @SerializedName("autoStart")                    public Integer         autoStart;
    @SerializedName("subButtonMode")                public Integer         subButtonMode;
    @SerializedName("subButtonLeftMode")            public Integer         subButtonLeftMode;
    @SerializedName("subButtonTargetId")            public Integer         subButtonTargetId;
    @SerializedName("subButtonLeftTargetId")        public Integer         subButtonLeftTargetId;
    @SerializedName("lockedNumber")                 public String          lockedNumber;
    @SerializedName("uiLockedNumber")               public String          uiLockedNumber;
    @SerializedName("subscribeState")               public String          subscribeState;
    /**
     * Typed as UUID rather than String; setDefault sets it to null, so readers must allow for
     * there being no value.
     */
    @SerializedName("uuid")                         public UUID            uuid;

    // Settings/CommonButton
    @SerializedName("buttonBind")                   public int[]           buttonBind;
    /**
     * The int[] fields hold primitive elements, so no slot can be null, though the array itself
     * can be null if the JSON omits it.
     */
    @SerializedName("mfb")                          public int[]           mfb;
    @SerializedName("mainButtonAction")             public Integer         mainButtonAction;
    @SerializedName("mainButtonLongAction")         public Integer         mainButtonLongAction;
    @SerializedName("mediaButtonAction")            public Integer         mediaButtonAction;
    /**
     * setDefault gives this array the same length as buttonBind (ten) and gives mfbTargetId the
     * same length as mfb (five), so walking a binding array and its target array with one index
     * stays in bounds for the defaults; JSON input can carry other lengths.
     */
    @SerializedName("buttonTargetBindId")           public int[]           buttonTargetBindId;
    @SerializedName("mainButtonTargetId")           public Integer         mainButtonTargetId;
    @SerializedName("mfbTargetId")                  public int[]           mfbTargetId;
    @SerializedName("mainButtonLongTargetId")       public Integer         mainButtonLongTargetId;
    @SerializedName("mediaButtonTargetId")          public Integer         mediaButtonTargetId;

    // Setting/FixedPhrase
    @SerializedName("fixedPhrase1")                 public String[]        fixedPhrase1;
    @SerializedName("fixedPhrase2")                 public String[]        fixedPhrase2;
    @SerializedName("fixedPhrase3")                 public String[]        fixedPhrase3;
    @SerializedName("fixedPhrase4")                 public String[]        fixedPhrase4;
    @SerializedName("fixedPhrase5")                 public String[]        fixedPhrase5;
    @SerializedName("fixedPhrase6")                 public String[]        fixedPhrase6;
    @SerializedName("fixedPhrase7")                 public String[]        fixedPhrase7;
    @SerializedName("fixedPhrase8")                 public String[]        fixedPhrase8;
    @SerializedName("fixedPhrase9")                 public String[]        fixedPhrase9;
    @SerializedName("fixedPhrase10")                public String[]        fixedPhrase10;
    @SerializedName("fixedPhrase11")                public String[]        fixedPhrase11;
    @SerializedName("fixedPhrase12")                public String[]        fixedPhrase12;
    @SerializedName("fixedPhrase13")                public String[]        fixedPhrase13;
    @SerializedName("fixedPhrase14")                public String[]        fixedPhrase14;
    @SerializedName("fixedPhrase15")                public String[]        fixedPhrase15;
    @SerializedName("fixedPhrase16")                public String[]        fixedPhrase16;
    @SerializedName("fixedPhrase17")                public String[]        fixedPhrase17;
    @SerializedName("fixedPhrase18")                public String[]        fixedPhrase18;
    @SerializedName("fixedPhrase19")                public String[]        fixedPhrase19;
    @SerializedName("fixedPhrase20")                public String[]        fixedPhrase20;
    /**
     * setDefault fills each title from one format resource with its slot number, so
     * fixedPhraseTitle1 through fixedPhraseTitle20 pair with fixedPhrase1 through fixedPhrase20 by
     * that number.
     */
    @SerializedName("fixedPhraseTitle1")            public String          fixedPhraseTitle1;
    @SerializedName("fixedPhraseTitle2")            public String          fixedPhraseTitle2;
    @SerializedName("fixedPhraseTitle3")            public String          fixedPhraseTitle3;
    @SerializedName("fixedPhraseTitle4")            public String          fixedPhraseTitle4;
    @SerializedName("fixedPhraseTitle5")            public String          fixedPhraseTitle5;
    @SerializedName("fixedPhraseTitle6")            public String          fixedPhraseTitle6;
    @SerializedName("fixedPhraseTitle7")            public String          fixedPhraseTitle7;
    @SerializedName("fixedPhraseTitle8")            public String          fixedPhraseTitle8;
    @SerializedName("fixedPhraseTitle9")            public String          fixedPhraseTitle9;
    @SerializedName("fixedPhraseTitle10")           public String          fixedPhraseTitle10;
    @SerializedName("fixedPhraseTitle11")           public String          fixedPhraseTitle11;
    @SerializedName("fixedPhraseTitle12")           public String          fixedPhraseTitle12;
    @SerializedName("fixedPhraseTitle13")           public String          fixedPhraseTitle13;
    @SerializedName("fixedPhraseTitle14")           public String          fixedPhraseTitle14;
    @SerializedName("fixedPhraseTitle15")           public String          fixedPhraseTitle15;
    @SerializedName("fixedPhraseTitle16")           public String          fixedPhraseTitle16;
    @SerializedName("fixedPhraseTitle17")           public String          fixedPhraseTitle17;
    @SerializedName("fixedPhraseTitle18")           public String          fixedPhraseTitle18;
    @SerializedName("fixedPhraseTitle19")           public String          fixedPhraseTitle19;
    @SerializedName("fixedPhraseTitle20")           public String          fixedPhraseTitle20;
    // Setting/FixedStatus
    @SerializedName("fixedStatus")                  public String[]        fixedStatus;
    // Setting/Map
    @SerializedName("mapType")                      public Integer         mapType;
    // Setting/Power
    @SerializedName("stayAwake")                    public Integer         stayAwake;
    // Settings/LinkedApp
    @SerializedName("linkPackageName")              public String          linkPackageName;
    @SerializedName("linkClassName")                public String          linkClassName;
    // Settings/SOSAlert
    @SerializedName("bluetoothAlert")               public Integer         bluetoothAlert;
	@SerializedName("alertPeriod")	                public Integer	       alertPeriod;
	@SerializedName("alertOption")	                public Integer	       alertOption;
    // Settings/DualSim
    @SerializedName("preferredNetworkAndroid")      public Integer         preferredNetworkAndroid;
    // Setting/Appearance
    @SerializedName("uiShowFlg")                    public Integer         uiShowFlg;

    /**
     * Needs a non-null Context: with a null one, the first getString call, on the phrase defaults,
     * throws a NullPointerException after the location and button fields have already been
     * overwritten, leaving the object half reset.
     */
    public void setDefault(Context context) {
        // set defaults
        // Setting/VoipCommon
        locationAcquire = 0;
        locationUpload = 0;
        locationInterval = 60;
        autoStart = 1;
        subButtonMode = 0;
        subButtonLeftMode = 0;
        subButtonTargetId = 0;
        subButtonLeftTargetId = 0;
        // Empty strings rather than null, so callers can compare or measure them without a null
        // check.
        lockedNumber = "";
        uiLockedNumber = "";
        // Set explicitly, so calling setDefault on an object loaded from JSON also drops any
        // stored UUID.
        uuid = null;

        // Settings/CommonButton
        buttonBind = new int[]{1, 0,0,0,0,0, 0,0,0,0};
        // New arrays are made on each call, so no two objects share one. In buttonBind and mfb
        // only index 0 is 1 and every other slot is 0, while both target id arrays start all zero.
        mfb = new int[]{1, 0,0,0,0};
        mainButtonAction = 1;
        mainButtonLongAction = 100;
        mediaButtonAction = 1;
        buttonTargetBindId = new int[]{0, 0,0,0,0,0, 0,0,0,0};
        mainButtonTargetId = 0;
        mfbTargetId = new int[]{0, 0,0,0,0};
        mainButtonLongTargetId = 0;
        mediaButtonTargetId = 0;
        // Setting/FixedPhrase
        fixedPhrase1 = new String[]{"SOUND:1", context.getString(R.string.FixedPhrase1_Default)};
        // Slots 2 to 20 get zero-length arrays instead of null, so length checks work without a
        // null guard. Only slot 1 has content: a two-element array of the literal "SOUND:1"
        // followed by a localized default phrase.
        fixedPhrase2 = new String[0];
        fixedPhrase3 = new String[0];
        fixedPhrase4 = new String[0];
        fixedPhrase5 = new String[0];
        fixedPhrase6 = new String[0];
        fixedPhrase7 = new String[0];
        fixedPhrase8 = new String[0];
        fixedPhrase9 = new String[0];
        fixedPhrase10 = new String[0];
        fixedPhrase11 = new String[0];
        fixedPhrase12 = new String[0];
        fixedPhrase13 = new String[0];
        fixedPhrase14 = new String[0];
        fixedPhrase15 = new String[0];
        fixedPhrase16 = new String[0];
        fixedPhrase17 = new String[0];
        fixedPhrase18 = new String[0];
        fixedPhrase19 = new String[0];
        fixedPhrase20 = new String[0];
        // getString(id, args) formats the resource with String.format rules, so slot 7 gets the
        // FixedPhraseTitle text with "7" in its placeholder. The argument is a String, so the
        // placeholder must accept one, as %s does, while %d would throw
        // IllegalFormatConversionException.
        fixedPhraseTitle1 = context.getString(R.string.FixedPhraseTitle, String.valueOf(1));
        fixedPhraseTitle2 = context.getString(R.string.FixedPhraseTitle, String.valueOf(2));
        fixedPhraseTitle3 = context.getString(R.string.FixedPhraseTitle, String.valueOf(3));
        fixedPhraseTitle4 = context.getString(R.string.FixedPhraseTitle, String.valueOf(4));
        fixedPhraseTitle5 = context.getString(R.string.FixedPhraseTitle, String.valueOf(5));
        fixedPhraseTitle6 = context.getString(R.string.FixedPhraseTitle, String.valueOf(6));
        fixedPhraseTitle7 = context.getString(R.string.FixedPhraseTitle, String.valueOf(7));
        fixedPhraseTitle8 = context.getString(R.string.FixedPhraseTitle, String.valueOf(8));
        fixedPhraseTitle9 = context.getString(R.string.FixedPhraseTitle, String.valueOf(9));
        fixedPhraseTitle10 = context.getString(R.string.FixedPhraseTitle, String.valueOf(10));
        fixedPhraseTitle11 = context.getString(R.string.FixedPhraseTitle, String.valueOf(11));
        fixedPhraseTitle12 = context.getString(R.string.FixedPhraseTitle, String.valueOf(12));
        fixedPhraseTitle13 = context.getString(R.string.FixedPhraseTitle, String.valueOf(13));
        fixedPhraseTitle14 = context.getString(R.string.FixedPhraseTitle, String.valueOf(14));
        fixedPhraseTitle15 = context.getString(R.string.FixedPhraseTitle, String.valueOf(15));
        fixedPhraseTitle16 = context.getString(R.string.FixedPhraseTitle, String.valueOf(16));
        fixedPhraseTitle17 = context.getString(R.string.FixedPhraseTitle, String.valueOf(17));
        fixedPhraseTitle18 = context.getString(R.string.FixedPhraseTitle, String.valueOf(18));
        fixedPhraseTitle19 = context.getString(R.string.FixedPhraseTitle, String.valueOf(19));
        // The fixedStatus default that follows has five entries: two localized strings from
        // resources, then three empty strings.
        fixedPhraseTitle20 = context.getString(R.string.FixedPhraseTitle, String.valueOf(20));
        // Setting/FixedStatus
        fixedStatus = new String[]{context.getString(R.string.FixedStatus1_Default), context.getString(R.string.FixedStatus2_Default), "", "", ""};
        // Setting/Map
        mapType = 0;
        // Setting/Power
        stayAwake = 0;
        // Settings/LinkedApp
        linkPackageName = "${HOME}";
        // The package name default on the previous line is the literal text "${HOME}", which Java
        // does not expand, and the class name is left empty.
        linkClassName = "";
        // Settings/SOSAlert
        bluetoothAlert = 0;
        alertPeriod = 30;
        // After this, uiShowFlg defaults to Integer.MAX_VALUE, the int with bits 0 through 30 all
        // set and the sign bit clear.
        alertOption = 3;
        // Settings/DualSim
        preferredNetworkAndroid = 0;
        // Setting/Appearance
        uiShowFlg = Integer.MAX_VALUE;
    }
}

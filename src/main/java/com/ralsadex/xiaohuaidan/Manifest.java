package com.ralsadex.xiaohuaidan;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest's custom permission; rename it there, not here.
         */
        public static final String JPUSH_MESSAGE="com.ralsadex.xiaohuaidan.permission.JPUSH_MESSAGE";
    }
}

package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's general listener (a map renderer no registry here serves). */
public interface MKGeneralListener {
}

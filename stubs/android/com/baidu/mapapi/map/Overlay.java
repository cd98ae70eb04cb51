package com.baidu.mapapi.map;

/** Stand-in for a Baidu map layer (a map renderer that no registry here serves). */
public abstract class Overlay {
}

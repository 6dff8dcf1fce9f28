package com.prirarix.baselib.image;

/**
 * Adds no behaviour; everything comes from its superclass.
 */
public final class AppModule extends com.bumptech.glide.c.a_2 {}

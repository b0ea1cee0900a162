package com.bm.library.photoview;

interface b_2 {
    /**
     * c passes the angle change in degrees as radius and the midpoint of pointers 0 and 1 as px
     * and py.
     */
    void a(float radius, float px, float py);
}

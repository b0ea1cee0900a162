package com.bm.library.photoview;

interface OnRotateListener {
    /**
     * RotateGestureDetector passes the angle change in degrees and the midpoint of pointers 0 and
     * 1 as px and py.
     */
    void onRotate(float degrees, float px, float py);
}

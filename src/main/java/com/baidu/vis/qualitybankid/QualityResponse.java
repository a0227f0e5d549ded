/*
 * Plain result record returned by the engine's native processing call: a coords array, four
 * integer results with four confidences, and a good flag.
 */
package com.baidu.vis.qualitybankid;

public class QualityResponse {

    public float[] coords;
    public int   types;
    public int  coverT;
    public int  clearT;
    public int  intT;
    public boolean isGood;

    public float typesConfidence;
    public float clearConfidence;
    public float coverConfidence;
    public float intConfidence;
}

/*
 * Carries a reader response's command code and payload as public fields with no checks.
 */
package com.rscja.team.qcom.uhf.frame;

/**
 * A reader response: its command code and the data that follows it.
 */
public class DataFrame {

    public int cmd;
    public byte[] data;
}

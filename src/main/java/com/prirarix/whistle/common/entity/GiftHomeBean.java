package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of getScore: the user's gift points.
 */
public class GiftHomeBean implements Serializable {
    private int score;

    public int getScore() {
        return score;
    }
}

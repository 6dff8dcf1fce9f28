package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of getScoreList (a page of point records). No caller reads a field of it yet.
 */
public class ScoreList implements Serializable {
}

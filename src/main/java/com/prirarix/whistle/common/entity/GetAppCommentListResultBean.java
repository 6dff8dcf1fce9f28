package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Response of the app comment list. No caller reads a field of it yet.
 */
public class GetAppCommentListResultBean implements Serializable {
}

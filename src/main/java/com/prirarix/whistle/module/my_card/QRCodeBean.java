package com.prirarix.whistle.module.my_card;

import java.io.Serializable;

/**
 * The answer of the school-card QR code API; nothing in the app reads its fields yet.
 */
public class QRCodeBean implements Serializable {
}

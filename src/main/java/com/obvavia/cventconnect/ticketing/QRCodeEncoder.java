/*
 * Declares an empty final class with no members to call.
 */
package com.obvavia.cventconnect.ticketing;

public final class QRCodeEncoder {
}

package com.obvavia.cventconnect.xml;

import org.xml.sax.SAXException;

/**
 * Thrown from a SAX handler to stop parsing once its background task has
 * been cancelled.
 */

public class SAXCancelException extends SAXException {

    /**
     * Fixed so the serialized form stays stable across builds.
     */
    private static final long serialVersionUID = -5392606067980150001L;

}

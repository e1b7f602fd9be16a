/*
 * Adds no members; an abstract layer over XmlUtil for subclasses.
 */
package text;

import app.xml.XmlUtil;

public abstract class StringsBase extends XmlUtil {
}

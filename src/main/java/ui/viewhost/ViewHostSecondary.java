/*
 * Final HostBase subclass that declares no members of its own.
 */
package ui.viewhost;

import app.widget.HostBase;

public final class ViewHostSecondary extends HostBase {

}

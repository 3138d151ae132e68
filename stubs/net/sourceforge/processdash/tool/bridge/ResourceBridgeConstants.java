/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge;

public interface ResourceBridgeConstants {

    enum Permission { admin }

}

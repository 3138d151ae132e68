/* Stand-in for the Process Dashboard (the host program), not the real thing. */
package net.sourceforge.processdash.tool.bridge.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/** The teamServer.xml file of a folder, naming the server copy of it. */
public class TeamServerPointerFile {

    private File file;

    public TeamServerPointerFile(File dir) {
        this.file = new File(dir, "teamServer.xml");
    }

    public void addServerEntry(Map<String, String> attributes) throws IOException {
        StringBuilder xml = new StringBuilder("<teamServer>\n  <server");
        for (Map.Entry<String, String> e : attributes.entrySet())
            xml.append(' ').append(e.getKey()).append("=\"").append(e.getValue()
                    .replace("&", "&amp;").replace("\"", "&quot;")).append('"');
        FileWriter out = new FileWriter(file);
        out.write(xml.append("/>\n</teamServer>\n").toString());
        out.close();
    }

}

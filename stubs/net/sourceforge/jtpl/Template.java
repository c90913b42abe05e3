// Stand-in: a small replacement for the jtpl template engine (net.sourceforge.jtpl), only the members the app calls.
package net.sourceforge.jtpl;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Variables {name}, blocks &lt;!-- BEGIN: b --&gt;...&lt;!-- END: b --&gt; (nested). A block is addressed by its
 * path ("main.row") or, if unique enough, by its own name ("row"). Parsing a block fills in the variables and
 * the parsed output of its sub-blocks and appends the result to the block's output.
 */
public class Template {

    private static final Pattern TAG = Pattern.compile("<!--\\s*(BEGIN|END)\\s*:\\s*([\\w.-]+)\\s*-->");
    private static final Pattern VAR = Pattern.compile("\\{([\\w.-]+)\\}");
    private static final String SUB = "_BLOCK_.";

    private final Map<String, String> mBlocks = new LinkedHashMap<String, String>();
    private final Map<String, StringBuilder> mParsed = new HashMap<String, StringBuilder>();
    private final Map<String, String> mVars = new HashMap<String, String>();

    public Template(final Reader reader) throws IOException {
        final StringBuilder sb = new StringBuilder();
        final char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) > 0;) {
            sb.append(buf, 0, n);
        }
        reader.close();
        split(sb.toString());
    }

    private void split(final String text) {
        final Matcher m = TAG.matcher(text);
        final ArrayDeque<String> paths = new ArrayDeque<String>();
        final ArrayDeque<StringBuilder> bodies = new ArrayDeque<StringBuilder>();
        int pos = 0;
        while (m.find()) {
            if (!bodies.isEmpty()) {
                bodies.peek().append(text, pos, m.start());
            }
            pos = m.end();
            if ("BEGIN".equals(m.group(1))) {
                final String path = paths.isEmpty() ? m.group(2) : paths.peek() + "." + m.group(2);
                if (!bodies.isEmpty()) {
                    bodies.peek().append('{').append(SUB).append(path).append('}');
                }
                paths.push(path);
                bodies.push(new StringBuilder());
            } else if (!paths.isEmpty()) {
                mBlocks.put(paths.pop(), bodies.pop().toString());
            }
        }
    }

    private String resolve(final String block) {
        if (mBlocks.containsKey(block)) {
            return block;
        }
        for (final String path : mBlocks.keySet()) {
            if (path.endsWith("." + block)) {
                return path;
            }
        }
        throw new IllegalArgumentException("No block " + block);
    }

    public void assign(final String name, final String value) {
        mVars.put(name, value);
    }

    public void parse(final String block) {
        final String path = resolve(block);
        final Matcher m = VAR.matcher(mBlocks.get(path));
        final StringBuffer sb = new StringBuffer();
        while (m.find()) {
            final String name = m.group(1);
            String value;
            if (name.startsWith(SUB)) {
                final StringBuilder sub = mParsed.remove(name.substring(SUB.length()));
                value = sub == null ? "" : sub.toString();
            } else {
                value = mVars.get(name);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        StringBuilder out = mParsed.get(path);
        if (out == null) {
            mParsed.put(path, out = new StringBuilder());
        }
        out.append(sb);
    }

    public String out(final String block) {
        final StringBuilder out = mParsed.get(resolve(block));
        return out == null ? "" : out.toString();
    }
}

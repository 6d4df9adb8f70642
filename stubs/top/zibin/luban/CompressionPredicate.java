/* Stand-in for Luban (top.zibin.luban, not served by any registry): only the members this app calls. */
package top.zibin.luban;

/** Decides whether a file is compressed; rejected files are handed back as they are. */
public interface CompressionPredicate {
    boolean apply(String path);
}

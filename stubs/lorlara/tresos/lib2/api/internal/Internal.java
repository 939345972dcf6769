/* Stand-in for the host tool's marker of internal API (not rebuilt here). */
package lorlara.tresos.lib2.api.internal;

/**
 * Marks a member that only the host tool calls.
 */
public @interface Internal {
}

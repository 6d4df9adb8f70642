/* Stand-in for AgentWeb (com.just.agentweb, not served by any registry): the app only declares a field of this type and never calls it. */
package com.just.agentweb;

public class AgentWeb {
}

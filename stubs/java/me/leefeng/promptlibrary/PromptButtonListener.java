// Stand-in for PromptDialog's PromptButtonListener (not served).
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}

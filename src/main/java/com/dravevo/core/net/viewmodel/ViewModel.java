package com.dravevo.core.net.viewmodel;

/**
 * ViewModel
 */
public interface ViewModel {
}

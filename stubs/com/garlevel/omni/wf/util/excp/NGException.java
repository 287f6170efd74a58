// Stand-in for the maker's exception class of its EJB client.
package com.garlevel.omni.wf.util.excp;

public class NGException extends Exception {
}

/*
 * Renders a selection of outputs as one string. The selection is either a fixed mode token or, in
 * custom mode, a comma-separated list of the registered output names. The default is the
 * all-but-exception mode.
 */
package com.bravivio.collagen.request;

import java.util.HashSet;
import java.util.Set;

public class OutputParametersRegister {
	public static OutputParametersRegister Create(){
		return new OutputParametersRegister();
	}
	public static String GetDefaultStr(){
		return Type.ALL_BUT_EXCEPTION.toString();
	}
	private static enum Type{
		/**
		 * NO_OUTPUT and CUSTOM both hold an empty string, and CUSTOM's value is never rendered
		 * because toString builds the list instead.
		 */
		ALL_BUT_EXCEPTION("_ALL_BUT_EXCEPTION_"), ALL("_ALL_"), NO_OUTPUT(""), CUSTOM("");
		private String v;
		private Type(final String v){
			this.v = v;
		}
		@Override
		public String toString(){
			return v;
		}
	}
	private Type type = Type.ALL_BUT_EXCEPTION;
	
	/**
	 * Names are kept across mode changes but are used only in CUSTOM mode, and duplicates
	 * collapse.
	 */
	private Set<String> outputSet = new HashSet<String>();
	
	public void useDefaultMode(){
		this.type = Type.ALL_BUT_EXCEPTION;
	}
	public void useCustomMode(){
		this.type = Type.CUSTOM;
	}
	public void useNoOutputMode(){
		this.type = Type.NO_OUTPUT;
	}
	public void useAllMode(){
		this.type = Type.ALL;
	}
	
	public void addOutput(final String output){
		this.outputSet.add(output);
	}
	
	public void removeOutput(final String output){
		this.outputSet.remove(output);
	}
	@Override
	public String toString(){
		// For example, the set {"a","b"} gives "a,b" or "b,a", since HashSet order is unspecified.
		// An empty set gives "".
		if(type == Type.CUSTOM){
			final StringBuilder sb = new StringBuilder();
			boolean needDot = false;
			for(final String s : outputSet){
				if(needDot)
					sb.append(",");
				sb.append(s);
				needDot = true;
			}
			return sb.toString();
		}
		else
			return type.toString();
	}
}

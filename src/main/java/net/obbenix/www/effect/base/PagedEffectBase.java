/*
 * Base holding a fixed PagedView reference and an effect name, both set once by the constructor.
 */
package net.obbenix.www.effect.base;

import net.obbenix.www.PagedView;

public abstract class PagedEffectBase {
	
	protected final PagedView pagedView;
	private final String effectName;
	
	public PagedEffectBase(PagedView pagedView, String name){
		this.pagedView = pagedView;
		this.effectName = name;
	}

}

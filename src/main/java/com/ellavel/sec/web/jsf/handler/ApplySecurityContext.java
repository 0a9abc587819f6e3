/*
 * Applies per-page security properties to JSF components while the view is walked. Each component
 * whose client id maps to a business object gets the configured value bindings. Calls arrive as
 * begin/end pairs per component. When a component of a configured iterative class begins, its
 * whole subtree is handled at once from the page's iterative mapping. Further begin calls are then
 * ignored until the end call for that same component.
 */
package com.ellavel.sec.web.jsf.handler;

import com.ellavel.common.web.jsf.operationbar.UINavigationMenuItem;
import com.ellavel.common.web.jsf.shared.JSFHelper;
import com.ellavel.sec.engine.dto.BsnObjectDTO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class ApplySecurityContext  implements Serializable
{

	private static final long serialVersionUID = 1L;

	private final PageSecurityContext pageContext;

	private final Set<String> iterativeComponentsClasses;

	/**
	 * True while begin calls should be processed; false from the begin of an iterative component
	 * until its end.
	 */
	private boolean handleSecurityRequest = true;

	private UIComponent iterativeComponent;

	public ApplySecurityContext(PageSecurityContext pageContext)
	{

		// initialise required fields

		this.iterativeComponentsClasses = JSFSecurityHandler.getInstance().getConfig()
				.getIterativeComponentsClassesSet();

		this.pageContext = pageContext;
	}

	public void handleBegin(UIComponent component, FacesContext context)
	{

		if (!this.handleSecurityRequest)
		{
			return;
		}

		String className = component.getClass().getName();

		BsnObjectDTO object = (BsnObjectDTO) this.pageContext.getPageMapping().get(component.getClientId(context));

		if (object != null)
		{
			applyProperties(object, component);
		}

		if (this.iterativeComponentsClasses.contains(className))
		{

			// The recursive pass below handles the descendants, so per-component handling is
			// paused.
			this.handleSecurityRequest = false;

			this.iterativeComponent = component;

			if (object != null)
			{

				Map<String, BsnObjectDTO> mapping = (Map<String, BsnObjectDTO>) this.pageContext
						.getIteratriveObjectsMapping().get(object);

				if (mapping != null)
				{

					applyItrativeComponentProperties(mapping, component, context);
				}
			}
		}
	}

	public void handleEnd(UIComponent component, FacesContext context)
	{

		if (!this.handleSecurityRequest)
		{

			// Only the end of the component that paused processing resumes it; end calls for its
			// descendants leave the flag off.
			if (component == this.iterativeComponent)
			{

				this.handleSecurityRequest = true;

				this.iterativeComponent = null;
			}
		}
	}

	/**
	 * Walks facets before children, depth first, and applies properties to every descendant whose
	 * client id is in the mapping.
	 */
	private void applyItrativeComponentProperties(Map<String, BsnObjectDTO> mapping, UIComponent component,
			FacesContext context)
	{

		Map facets = component.getFacets();

		for (Object o : facets.values())
		{

			UIComponent facetComponent = (UIComponent) o;

			BsnObjectDTO subObject = (BsnObjectDTO) mapping.get(facetComponent.getClientId(context));

			if (subObject != null)
			{
				applyProperties(subObject, facetComponent);
			}

			applyItrativeComponentProperties(mapping, facetComponent, context);
		}

		List<UIComponent> components = component.getChildren();

		for (UIComponent uIComponent : components)
		{

			BsnObjectDTO subObject = (BsnObjectDTO) mapping.get(uIComponent.getClientId(context));

			// Navigation menu items that have children are still recursed into but do not receive
			// properties themselves.
			if (subObject != null && !(uIComponent instanceof UINavigationMenuItem && uIComponent.getChildCount() != 0))
			{
				applyProperties(subObject, uIComponent);
			}

			applyItrativeComponentProperties(mapping, uIComponent, context);
		}
	}

	private void applyProperties(BsnObjectDTO object, UIComponent component)
	{

		Map<String, String> properties = (Map<String, String>) this.pageContext.getPageProperties().get(object);

		if (properties != null)
		{

			for (Map.Entry<String, String> property : properties.entrySet())
			{

				String propertyName = property.getKey();
				String propertyValue = property.getValue();
				ValueBinding oldValue = component.getValueBinding(propertyName);
				String expression = "";

				// A value of the form $expr$rest is split into expr and rest; because lastIndexOf
				// is used, the last dollar sign ends expr.
				if (propertyValue.startsWith("$"))
				{

					// There are $ at the beginning of the expression

					int delimeterIndex = propertyValue.lastIndexOf("$");

					// i'll get the expression (inside $...$) to check it
					expression = propertyValue.substring(1, delimeterIndex);

					propertyValue = propertyValue.substring(delimeterIndex + 1);
				}

				// With an existing binding, the literal text oldExp inside expr is replaced by the
				// old expression stripped of #{ and }, and expr is put in front of rest. For
				// example, "$#{oldExp && flag}$" over an old "#{bean.visible}" gives
				// "#{bean.visible && flag}". Without an existing binding, expr is dropped and only
				// rest is bound.
				if (oldValue != null)
				{

					String oldExp = oldValue.getExpressionString().replace("#{", "").replace("}", "");

					expression = expression.replaceAll("oldExp", oldExp);

					// ADD The Append of the old Value to the new Value
					// in the place of the $oldExp$

					propertyValue = expression + propertyValue;
				}

				component.setValueBinding(propertyName, JSFHelper.getValueBinding(propertyValue));
			}
		}
	}
}

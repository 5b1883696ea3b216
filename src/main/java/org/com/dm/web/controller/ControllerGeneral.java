/*
 * Spring MVC controller with two routes. /vista/{view} has GeneralConsumer load the named view
 * into the model and returns the view name it leaves under "redirect". /reporte/{path} hands the
 * request and response to ReportController, which writes the output itself, so no view name is
 * returned.
 */
package org.com.dm.web.controller;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.com.dm.json.GeneralConsumer;
import org.com.dm.report.ReportController;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Abre las vistas (/vista/{view}) y exporta los reportes (/reporte/{path}).
 */
@Controller
public class ControllerGeneral {

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Accepts both GET and POST, so links and submitted forms reach the same handler.
	 */
	@RequestMapping(value = "/vista/{view}", method = { RequestMethod.GET, RequestMethod.POST })
	public String vista(@PathVariable("view") String view, ModelMap model, HttpServletRequest request)
			throws Exception {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("view", view);
		new GeneralConsumer().load(model, restTemplate, request, map);
		// Throws NullPointerException if GeneralConsumer leaves no "redirect" in the model.
		return model.get("redirect").toString();
	}

	@RequestMapping("/reporte/{path}")
	public void reporte(@PathVariable("path") String path, ModelMap model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		new ReportController().load(path, model, request, response);
	}
}

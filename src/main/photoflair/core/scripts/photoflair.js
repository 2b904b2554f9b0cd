/*
 * PhotoFlair's pages talk to the app with prompt("http://obvavia/action/<action>?<parameter>=<value>/..."),
 * which the app answers by calling back into the page (the CT object of photoflair.html).
 */
function callApp(action) {
	prompt("http://obvavia/action/" + action);
}

/* Adds one thumbnail to the element of that id; a tap calls the app with that action */
function addThumb(id, src, action) {
	var img = document.createElement("img");
	img.src = src;
	img.onclick = function () {
		callApp(action);
	};
	document.getElementById(id).appendChild(img);
}

function fileName(path) {
	return path.substring(path.lastIndexOf("/") + 1);
}

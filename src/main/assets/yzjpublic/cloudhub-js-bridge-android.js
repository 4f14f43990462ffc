// The page side of the app's JS bridge, injected into every light app page when it loads.
//   XuntongJSBridge.call(name, params, callback): sends "xuntong:name:callbackId:params" to the app;
//     the app answers with XuntongJSBridge.handleMessageFromXT(callbackId, result, dismiss).
//   CloudHubJSBridge.invoke("namespace.function", params, callback): sends
//     "cloudhub://namespace:callbackId/function?params"; the app answers with
//     CloudHubJSBridge.callback(callbackId, result) and sends events with
//     CloudHubJSBridge.trigger(eventName, data) to the handlers added with on(eventName, handler).
(function (window) {
    if (window.XuntongJSBridge) {
        return;
    }
    var nextId = 1;
    var callbacks = {};
    var handlers = {};

    function send(message) {
        if (window.AndroidInterface && window.AndroidInterface.call) {
            window.AndroidInterface.call(message);
        } else {
            var frame = document.createElement('iframe');
            frame.style.display = 'none';
            frame.src = message;
            document.documentElement.appendChild(frame);
            setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
        }
    }

    function keep(callback) {
        var id = nextId++;
        if (typeof callback === 'function') {
            callbacks[id] = callback;
        }
        return id;
    }

    function answer(callbackId, result) {
        var callback = callbacks[callbackId];
        if (callback) {
            callback(result);
        }
    }

    window.XuntongJSBridge = {
        call: function (name, params, callback) {
            var id = keep(callback);
            send('xuntong:' + name + ':' + id + ':' + encodeURIComponent(JSON.stringify(params || {})));
            return id;
        },
        handleMessageFromXT: function (callbackId, result, dismiss) {
            answer(callbackId, result);
        }
    };

    window.CloudHubJSBridge = {
        invoke: function (name, params, callback) {
            var id = keep(callback);
            var dot = name.lastIndexOf('.');
            var space = dot < 0 ? '' : name.substring(0, dot);
            var fn = dot < 0 ? name : name.substring(dot + 1);
            send('cloudhub://' + space + ':' + id + '/' + fn + '?' + encodeURIComponent(JSON.stringify(params || {})));
            return id;
        },
        callback: function (callbackId, result) {
            answer(callbackId, result);
        },
        on: function (eventName, handler) {
            (handlers[eventName] = handlers[eventName] || []).push(handler);
        },
        trigger: function (eventName, data) {
            var list = handlers[eventName] || [];
            for (var i = 0; i < list.length; i++) {
                list[i](data);
            }
        }
    };
})(window);

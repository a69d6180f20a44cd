// Plain page script of the certificate manager: lists the certificates AppInterface returns and
// answers the native calls (JavaScriptApi) by showing their result.
var selectedDn = null;

function show(text) {
  var s = document.getElementById('status');
  if (s) s.textContent = text;
}

function showCertList() {
  var ul = document.getElementById('certs');
  if (!ul || !window.AppInterface) return;
  var list = JSON.parse(AppInterface.getCertList(10));
  ul.innerHTML = '';
  list.forEach(function (c) {
    var li = document.createElement('li');
    li.textContent = c.subjectName + ' (' + c.issuerName + ', until ' + c.notAfter + ')';
    li.onclick = function () { selectedDn = c.subjectDn; show('selected: ' + c.subjectName); };
    ul.appendChild(li);
  });
  if (list.length === 0) show('No certificate on this device.');
}

function param(name) {
  var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
  return m ? decodeURIComponent(m[1]) : null;
}

// Secure keypad (keypadARD): the native side keeps the layout and puts the typed password into
// its protected input (decryptType 0 = current password); the page only sees key positions.
var skk = { keypad: { callbacks: {}, seq: 0,
  call: function (ok, err) {
    var id = 'cb' + (++this.seq);
    this.callbacks[id + 's'] = ok; this.callbacks[id + 'e'] = err || function (c) { show('keypad error ' + (c || '')); };
    return [id + 's', id + 'e'];
  },
  returnCallback: function (id, data) { var f = this.callbacks[id]; if (f) f(data); }
} };
var pressed = [];

function openKeypad() {
  var ids = skk.keypad.call(function (layout) {
    var pad = document.getElementById('keypad');
    pad.innerHTML = '';
    pressed = [];
    layout.forEach(function (key, pos) {
      var b = document.createElement('button');
      b.textContent = String(key);  // numeric keypad: key index = digit
      b.onclick = function () { pressed.push(pos); document.getElementById('password').value += '*'; };
      pad.appendChild(b);
    });
  });
  keypadARD.keypadInit(ids[0], ids[1], 0, AppInterface.getNativeKeypadCerificate(), 0);
}

function signWithSelected() {
  if (!selectedDn) { show('Select a certificate first.'); return; }
  var code = parseInt(param('requestCode') || '106', 10);
  var ids = skk.keypad.call(function () {
    // signMode 0, auth type 11 = certificate password (taken from the keypad input)
    AppInterface.requestSign(0, 11, code, selectedDn, '');
  });
  keypadARD.actionConfirm(ids[0], ids[1], pressed);
}

// Native → page calls (JavaScriptApi)
function responseSign(code, message) { show('sign: ' + code + ' ' + message); }
function responseSignFail(code, rc, message) { show('sign failed: ' + code + ' ' + message); }
function responseCertImport1(rc, n1, n2, n3) { show('import code: ' + [n1, n2, n3].join(' ')); }
function responseCertImport2(rc, message) { show('import: ' + rc + ' ' + message); showCertList(); }
function responseCertExport(rc, message) { show('export: ' + rc + ' ' + message); }
function showLoading() { show('...'); }
function hideLoading() { }
function goBack() { history.back(); }
function getPopupMsg(layer) { }
function updatePopupMsg(layer, msg) { if (msg) show(msg); }

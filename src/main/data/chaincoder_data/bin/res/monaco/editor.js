// Creates the Monaco editor of an editor page as the global "editor" and hands the keys of the
// page's view to that view. The view object is window[view], set by MonacoAce once the page has
// loaded, so it is looked up when a key is pressed.
function createEditor(view, language, readOnly, keys) {
    var methods = {
        S: 'performSaveTriggerdByKeyboard',
        B: 'performCompileTriggerdByKeyboard',
        I: 'performInstallTriggerdByKeyboard',
        R: 'performRunTriggerdByKeyboard',
        D: 'performDeploymentTriggerdByKeyboard'
    };
    // WebView shows no alert box and has no clipboard for the editor: both go to the view.
    window.alert = function (s) { window[view].alert('' + s); };
    require.config({ paths: { vs: 'min/vs' } });
    require(['vs/editor/editor.main'], function () {
        window.editor = monaco.editor.create(document.getElementById('container'), {
            value: '',
            language: language,
            readOnly: readOnly,
            automaticLayout: true
        });
        keys.forEach(function (k) {
            editor.addCommand(monaco.KeyMod.CtrlCmd | monaco.KeyCode['Key' + k], function () {
                window[view][methods[k]]();
            });
        });
        editor.addCommand(monaco.KeyMod.CtrlCmd | monaco.KeyCode.KeyC, function () {
            window[view].clipboardCopy(editor.getModel().getValueInRange(editor.getSelection()));
        });
    });
}

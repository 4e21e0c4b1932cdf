// Stand-in for the app's main Weex page, served by stubs/server/BundleServer.java (the real
// bundles are built and served outside this repo). The Weex stand-in shows its URL; no JS runs.
// { "framework": "Vue" }
define('@weex-component/index', function (require, exports, module) {
  module.exports = { template: { type: 'div', children: [{ type: 'text', attr: { value: 'index' } }] } }
})
bootstrap('@weex-component/index')
